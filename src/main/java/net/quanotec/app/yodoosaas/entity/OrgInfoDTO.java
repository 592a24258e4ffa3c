/*
 * Pairs an OrgInfo with a LinkPerson; toString shows only the org's name.
 */
package net.quanotec.app.yodoosaas.entity;

public class OrgInfoDTO extends BaseModel {

	private OrgInfo org;
	private LinkPerson linkPerson;

	public OrgInfo getOrg() {
		return org;
	}

	public void setOrg(OrgInfo org) {
		this.org = org;
	}

	public LinkPerson getLinkPerson() {
		return linkPerson;
	}

	public void setLinkPerson(LinkPerson linkPerson) {
		this.linkPerson = linkPerson;
	}

	@Override
	public String toString() {
		// Throws NullPointerException when org is unset, and returns null when the name is unset.
		return org.getOrgName();
	}

}
