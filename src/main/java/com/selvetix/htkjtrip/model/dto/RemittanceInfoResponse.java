/*
 * Plain holder for bank transfer details: account name and number, bank name, address, deposit
 * bank, an icon URL and a server-supplied result string. It has no constructor logic, validation
 * or formatting, so every field stays null until its setter is called or a deserializer fills it
 * by field name.
 */
package com.selvetix.htkjtrip.model.dto;

public class RemittanceInfoResponse {
    private String bankAccountName;
    private String bankAccountNumber;
    private String bankAddress;
    private String bankIconUrl;
    private String bankName;
    private String depositBank;
    /**
     * Stored and returned as the same opaque string; nothing here decodes or checks it.
     */
    private String serverEncryptResult;

    public String getBankAccountName() {
        return bankAccountName;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getBankIconUrl() {
        return bankIconUrl;
    }

    public String getBankName() {
        return bankName;
    }

    public String getDepositBank() {
        return depositBank;
    }

    public String getServerEncryptResult() {
        return serverEncryptResult;
    }

    public void setBankAccountName(String bankAccountName) {
        this.bankAccountName = bankAccountName;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public void setBankIconUrl(String bankIconUrl) {
        this.bankIconUrl = bankIconUrl;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setDepositBank(String depositBank) {
        this.depositBank = depositBank;
    }

    public void setServerEncryptResult(String serverEncryptResult) {
        this.serverEncryptResult = serverEncryptResult;
    }
}
