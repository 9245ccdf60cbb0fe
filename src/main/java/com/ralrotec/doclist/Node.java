/*
 * Wraps one entry of a document list: either a map of string keys read by the getters, or, when
 * built from a string, a bare section label with no map. getChildren turns the map's "List" entry
 * into new Node objects, one per nested map, so a tree is walked one level per call. HistoryQueue
 * saves nodes inside HistoryItem lists to a file, hence Serializable.
 */
package com.ralrotec.doclist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Node implements Serializable {
    private HashMap<String, Object> hashMap;
    private String section;
    private int index;

    /**
     * Keeps the given map by reference, so later changes to it show through the getters.
     */
    public Node(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }

    public Node(String section) {
        this.section = section;
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Builds new wrappers on each call, so an index set on a returned child is lost on the next
     * call; with no "List" key the result is empty.
     */
    public ArrayList<Node> getChildren() {
        ArrayList<Node> nodes = new ArrayList<Node>();
        if (hashMap.containsKey("List")) {
            ArrayList<HashMap<String, Object>> hashMapList = (ArrayList<HashMap<String, Object>>) hashMap.get("List");
            for (HashMap<String, Object> itemMap: hashMapList)
                nodes.add(new Node(itemMap));
        }
        return nodes;
    }

    /**
     * Gives an empty string for a section-only node or a map without "MainTitle", so sameTitle
     * treats all such nodes as equal.
     */
    public String getMainTitle() {
        if (hashMap == null)
            return "";
        if (hashMap.containsKey("MainTitle"))
            return hashMap.get("MainTitle").toString();
        return "";
    }

    public String getSection() {
        return section != null ? section : "";
    }

    public String getSectionValue() {
        if (hashMap.containsKey("Section"))
            return hashMap.get("Section").toString();
        return "";
    }

    public String getSubTitle() {
        if (hashMap == null)
            return "";
        if (hashMap.containsKey("SubTitle"))
            return hashMap.get("SubTitle").toString();
        return "";
    }

    public String getType() {
        if (hashMap.containsKey("Type"))
            return hashMap.get("Type").toString();
        return "";
    }

    public boolean hasList() {
        if (hashMap == null)
            return false;
        return hashMap.containsKey("List");
    }

    public boolean hasSectionKey() {
        return hashMap.containsKey("Section");
    }

    public boolean hasTabList() {
        return hashMap.containsKey("TabList");
    }

    public boolean isSectionNode() {
        return section != null;
    }

    public boolean sameTitle(Node node) {
        return getMainTitle().equals(node.getMainTitle());
    }
}
