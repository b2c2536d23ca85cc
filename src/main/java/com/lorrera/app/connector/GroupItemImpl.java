/*
 * Value object for a group entry in TemplateGroupActivity, holding an id, a name and a member
 * list. Only the nested Builder can construct it. Its setters reject null, and build refuses to
 * run until all three values are set, so the getters, equals and hashCode can assume non-null
 * fields. Equality and hash cover all three fields and compare through the GroupItem getters.
 */
package com.lorrera.app.connector;

import com.lorrera.app.models.Employee;

import java.util.List;

final class GroupItemImpl extends TemplateGroupActivity.GroupItem {
    private final String groupId;
    private final String groupName;
    /**
     * The list is stored as passed, so later changes by the caller show through getEmployees and
     * alter equals and hashCode.
     */
    private final List<Employee> employees;

    private GroupItemImpl(String id, String name, List<Employee> employees) {
        this.groupId = id;
        this.groupName = name;
        this.employees = employees;
    }

    @Override
    String getId() {
        return groupId;
    }

    @Override
    String getTitle() {
        return groupName;
    }

    @Override
    List<Employee> getEmployees() {
        return employees;
    }

    @Override
    public String toString() {
        return "GroupItem{"
                + "id=" + groupId + ", "
                + "name=" + groupName + ", "
                + "employees=" + employees
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any GroupItem, not just this class, and compares field by field through its
        // getters.
        if (o instanceof TemplateGroupActivity.GroupItem) {
            TemplateGroupActivity.GroupItem that = (TemplateGroupActivity.GroupItem) o;
            return (this.groupId.equals(that.getId()))
                    && (this.groupName.equals(that.getTitle()))
                    && (this.employees.equals(that.getEmployees()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Each field hash is XORed into a running value that is multiplied by 1000003 before each
        // step, so field order affects the result.
        int h = 1;
        h *= 1000003;
        h ^= this.groupId.hashCode();
        h *= 1000003;
        h ^= this.groupName.hashCode();
        h *= 1000003;
        h ^= this.employees.hashCode();
        return h;
    }

    static final class Builder implements TemplateGroupActivity.GroupItem.GroupItemBuilder {
        private String id;
        private String name;
        private List<Employee> employees;

        @Override
        public TemplateGroupActivity.GroupItem.GroupItemBuilder setId(String id) {
            if (id == null) {
                throw new NullPointerException("Null id");
            }
            this.id = id;
            return this;
        }

        @Override
        public TemplateGroupActivity.GroupItem.GroupItemBuilder setTitle(String name) {
            if (name == null) {
                throw new NullPointerException("Null name");
            }
            this.name = name;
            return this;
        }

        @Override
        public TemplateGroupActivity.GroupItem.GroupItemBuilder setEmployees(List<Employee> employees) {
            if (employees == null) {
                throw new NullPointerException("Null employees");
            }
            this.employees = employees;
            return this;
        }

        @Override
        public TemplateGroupActivity.GroupItem build() {
            // Collects every unset property before failing. A builder with only a name fails with
            // "Missing required properties: id employees".
            String missing = "";
            if (this.id == null) {
                missing += " id";
            }
            if (this.name == null) {
                missing += " name";
            }
            if (this.employees == null) {
                missing += " employees";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new GroupItemImpl(
                    this.id,
                    this.name,
                    this.employees);
        }
    }

}
