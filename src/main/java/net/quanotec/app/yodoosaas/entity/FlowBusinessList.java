/*
 * Holds one list of BusinessBillList items, null until setList is called, returned uncopied.
 */
package net.quanotec.app.yodoosaas.entity;

import java.util.List;

public class FlowBusinessList extends BaseModel{
	
	private List<BusinessBillList> list;

	public List<BusinessBillList> getList() {
		return list;
	}

	public void setList(List<BusinessBillList> list) {
		this.list = list;
	}

}
