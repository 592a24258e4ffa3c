/*
 * Final holder of one step's int index, code and name, read and written through plain accessors;
 * the class cannot be subclassed.
 */
package net.quanotec.app.yodoosaas.entity;

public final class StepDTO extends BaseModel {

	private int stepIdx;
	private String stepCode;
	private String stepName;

	public final int getStepIdx() {
		return stepIdx;
	}

	public final void setStepIdx(int stepIdx) {
		this.stepIdx = stepIdx;
	}

	public final String getStepCode() {
		return stepCode;
	}

	public final void setStepCode(String stepCode) {
		this.stepCode = stepCode;
	}

	public final String getStepName() {
		return stepName;
	}

	public final void setStepName(String stepName) {
		this.stepName = stepName;
	}

}
