/*
 * Editable id and name of a project, with toString returning the name so a list of these can be
 * shown directly.
 */
package net.quanotec.app.yodoosaas.entity;

/** Project an expense is booked to. */
public class DepartmentProject {
    private int id;
    private String projectName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    /** The text a pick list shows. */
    @Override
    public String toString() {
        // Returns null if setProjectName was never called or was given null.
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
