/*
 * Pairs two int subsidy amounts in a final class whose accessors are also final, so neither the
 * class nor its getters and setters can be overridden.
 */
package net.quanotec.app.yodoosaas.entity;

public final class SubsidyDTO extends BaseModel{

	private int subsidyH;//高管性补助
	
	private int subsidyI;//总监性补助

	public final int getSubsidyH() {
		return subsidyH;
	}

	public final void setSubsidyH(int subsidyH) {
		this.subsidyH = subsidyH;
	}

	public final int getSubsidyI() {
		return subsidyI;
	}

	public final void setSubsidyI(int subsidyI) {
		this.subsidyI = subsidyI;
	}
	
	
}
