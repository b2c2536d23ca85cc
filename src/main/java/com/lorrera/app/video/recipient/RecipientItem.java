/*
 * Shared contract for recipient rows: sort position, selection flag, id and display label.
 */
package com.lorrera.app.video.recipient;

public interface RecipientItem {
	public int getPosition();
	public void setSelected(boolean selected);
	public boolean isSelected();
	public String getId();
	public String getDisplayName();
}
