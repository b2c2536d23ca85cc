/*
 * Provides the concrete SearchItem: a holder of final fields for id, title, subtitle, employee
 * list and type, made only through its nested builder. The builder either starts empty through
 * SearchItem.builder or copies an existing item through toBuilder. Callers can therefore change
 * one property and build a new item while the old one stays as it was; the employee list is shared
 * by reference. equals and hashCode use all five properties, and equals accepts any SearchItem,
 * reading it through its getters.
 */
package com.lorrera.app.search;

import android.support.annotation.Nullable;

import com.lorrera.app.models.Employee;
import com.lorrera.app.search.SearchActivity.SearchItem;

import java.util.List;

final class SearchItemImpl extends SearchItem {
	
	private final String id;
	private final String title;
	private final String subtitle;
	private final List<Employee> employees;
	private final int type;
	
	private SearchItemImpl(final String id,
			final @Nullable String title,
			final @Nullable String subtitle,
			final List<Employee> employees,
			final int type) {
		
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.employees = employees;
		this.type = type;
	}
	
	@Override
	String getId() {
		
		return id;
	}
	
	@Nullable
	@Override
	String getTitle() {
		
		return title;
	}
	
	@Nullable
	@Override
	String getSubtitle() {
		
		return subtitle;
	}
	
	@Override
	List<Employee> getEmployees() {
		
		return employees;
	}
	
	@Override
	int getType() {
		
		return type;
	}
	
	@Override
	public String toString() {
		
		return "SearchItem{"
				+ "id=" + id + ", "
				+ "title=" + title + ", "
				+ "subtitle=" + subtitle + ", "
				+ "employees=" + employees + ", "
				+ "type=" + type + ""
				+ "}";
	}
	
	@Override
	public boolean equals(final Object o) {
		
		if (o == this) {
			return true;
		}
		if (o instanceof SearchItem) {
			SearchItem that = (SearchItem) o;
			// Title and subtitle may be null, so each is compared null-safely; the builder
			// guarantees that id and employees are non-null.
			return (this.id.equals(that.getId()))
					&& ((this.title == null) ? (that.getTitle() == null) : this.title.equals(that.getTitle()))
					&& ((this.subtitle == null) ? (that.getSubtitle() == null) : this.subtitle.equals(that.getSubtitle()))
					&& (this.employees.equals(that.getEmployees()))
					&& (this.type == that.getType());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		
		// Mixes the fields in a fixed order: multiply the running value by 1000003, then XOR in
		// the next field's hash. A null title or subtitle adds 0, and type adds its own int value.
		int h$ = 1;
		h$ *= 1000003;
		h$ ^= id.hashCode();
		h$ *= 1000003;
		h$ ^= (title == null) ? 0 : title.hashCode();
		h$ *= 1000003;
		h$ ^= (subtitle == null) ? 0 : subtitle.hashCode();
		h$ *= 1000003;
		h$ ^= employees.hashCode();
		h$ *= 1000003;
		h$ ^= type;
		return h$;
	}
	
	@Override
	public SearchItemBuilder toBuilder() {
		
		return new SearchItemImpl.SearchItemBuilderImpl(this);
	}
	
	static final class SearchItemBuilderImpl implements SearchItemBuilder {
		
		private String id;
		private String title;
		private String subtitle;
		private List<Employee> employees;
		/**
		 * Boxed so that build can tell an unset type, which is null, from type 0.
		 */
		private Integer type;
		
		SearchItemBuilderImpl() {
		}
		
		/**
		 * Used by toBuilder; copies every property and shares the same employee list.
		 */
		private SearchItemBuilderImpl(final SearchItem source) {
			
			this.id = source.getId();
			this.title = source.getTitle();
			this.subtitle = source.getSubtitle();
			this.employees = source.getEmployees();
			this.type = source.getType();
		}
		
		@Override
		public SearchItemBuilder setId(final String id) {
			
			// A null id or null employee list fails at once in its setter, while title and
			// subtitle accept null.
			if (id == null) {
				throw new NullPointerException("Null id");
			}
			this.id = id;
			return this;
		}
		
		@Override
		public SearchItemBuilder setTitle(final @Nullable String title) {
			
			this.title = title;
			return this;
		}
		
		@Override
		public SearchItemBuilder setSubtitle(final @Nullable String subtitle) {
			
			this.subtitle = subtitle;
			return this;
		}
		
		@Override
		public SearchItemBuilder setEmployees(final List<Employee> employees) {
			
			if (employees == null) {
				throw new NullPointerException("Null employees");
			}
			this.employees = employees;
			return this;
		}
		
		@Override
		public SearchItemBuilder setType(final int type) {
			
			this.type = type;
			return this;
		}
		
		@Override
		public SearchItem build() {
			
			// Collects every unset required property into one message. For example, a builder with
			// only employees set throws "Missing required properties: id type".
			String missing = "";
			if (id == null) {
				missing += " id";
			}
			if (employees == null) {
				missing += " employees";
			}
			if (type == null) {
				missing += " type";
			}
			if (!missing.isEmpty()) {
				throw new IllegalStateException("Missing required properties:" + missing);
			}
			return new SearchItemImpl(
					this.id,
					this.title,
					this.subtitle,
					this.employees,
					this.type);
		}
	}
	
}
