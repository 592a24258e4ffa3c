/*
 * Carries two boolean flags and two link strings, exposed through conventional camel-case
 * accessors even though the fields themselves start with capitals.
 */
package com.selvetix.htkjtrip.model.dto.easyride;

public class DiDiRecordAuth {
    /**
     * Both flags default to false and both links to null until their setters run. Nothing ties a
     * flag to its link, so a true flag may sit beside a null link.
     */
    private boolean RecordAuthor;
    private boolean Closure;
    private String ClosureLink;
    private String AuthorLink;

    public String getAuthorLink() {
        return AuthorLink;
    }

    public String getClosureLink() {
        return ClosureLink;
    }

    public boolean isClosure() {
        return Closure;
    }

    public boolean isRecordAuthor() {
        return RecordAuthor;
    }

    public void setAuthorLink(String authorLink) {
        AuthorLink = authorLink;
    }

    public void setClosure(boolean closure) {
        Closure = closure;
    }

    public void setClosureLink(String closureLink) {
        ClosureLink = closureLink;
    }

    public void setRecordAuthor(boolean recordAuthor) {
        RecordAuthor = recordAuthor;
    }

    @Override
    public String toString() {
        return "DiDiRecordAuth{" +
                "RecordAuthor=" + RecordAuthor +
                ", Closure=" + Closure +
                ", ClosureLink='" + ClosureLink + '\'' +
                ", AuthorLink='" + AuthorLink + '\'' +
                '}';
    }
}
