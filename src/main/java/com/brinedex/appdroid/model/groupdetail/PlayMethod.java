/*
 * Holds wanfa text, its wanfa_link and a flow_highlight value, all Strings behind plain accessors
 * with no format checks.
 */
package com.brinedex.appdroid.model.groupdetail;

public class PlayMethod {
    private String flow_highlight;
    private String wanfa;
    private String wanfa_link;

    public String getFlow_highlight() {
        return flow_highlight;
    }

    public String getWanfa() {
        return wanfa;
    }

    public String getWanfa_link() {
        return wanfa_link;
    }

    /**
     * flow_highlight is stored as given, with no parsing here, so whatever format it carries is
     * left to its reader.
     */
    public void setFlow_highlight(String flow_highlight) {
        this.flow_highlight = flow_highlight;
    }

    public void setWanfa(String wanfa) {
        this.wanfa = wanfa;
    }

    public void setWanfa_link(String wanfa_link) {
        this.wanfa_link = wanfa_link;
    }
}
