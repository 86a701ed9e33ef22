/*
 * Named flag whose description is optional and can be set later.
 */
package com.pelrira.locyitem.api;

public interface Flag {
    public String getFlagName();
    public void setDescription(String description);
    public boolean hasDescription();
    public String getDescription();
}
