/*
 * Groups travel standards for one organisation and rank: two flight standards, a list of hotel
 * standards, a list of train BookPolicies, and subsidy data. Each member is a plain accessor that
 * stores and returns references as given, so nested objects and lists are shared with callers
 * rather than copied.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class TravelPolicy extends BaseModel {
    private String orgCode;
    private String orgName;
    private TravelRank rank;
    /**
     * flightStandardH and flightStandardI share one type and are set independently; either can be
     * null when unset.
     */
    private TravelFlightStandard flightStandardH;
    private TravelFlightStandard flightStandardI;
    private List<TravelHotelStandard> hotelStandards;
    private List<BookPolicies> trainStandards;
    /**
     * subsidy is a plain int and subsidyDTO a separate object; nothing here keeps the two in step.
     */
    private int subsidy;
    private SubsidyDTO subsidyDTO;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public TravelRank getRank() {
        return rank;
    }

    public void setRank(TravelRank rank) {
        this.rank = rank;
    }

    public TravelFlightStandard getFlightStandardH() {
        return flightStandardH;
    }

    public void setFlightStandardH(TravelFlightStandard flightStandardH) {
        this.flightStandardH = flightStandardH;
    }

    public TravelFlightStandard getFlightStandardI() {
        return flightStandardI;
    }

    public void setFlightStandardI(TravelFlightStandard flightStandardI) {
        this.flightStandardI = flightStandardI;
    }

    public List<TravelHotelStandard> getHotelStandards() {
        return hotelStandards;
    }

    public void setHotelStandards(List<TravelHotelStandard> hotelStandards) {
        this.hotelStandards = hotelStandards;
    }

    public List<BookPolicies> getTrainStandards() {
        return trainStandards;
    }

    public void setTrainStandards(List<BookPolicies> trainStandards) {
        this.trainStandards = trainStandards;
    }

    public int getSubsidy() {
        return subsidy;
    }

    public void setSubsidy(int subsidy) {
        this.subsidy = subsidy;
    }

    public SubsidyDTO getSubsidyDTO() {
        return subsidyDTO;
    }

    public void setSubsidyDTO(SubsidyDTO subsidyDTO) {
        this.subsidyDTO = subsidyDTO;
    }
}
