/*
 * Pairs a full name with a short name: getFirst returns the first constructor argument and
 * getSecond the second.
 */
package app.model;

public class NamePair {
    private String long_name;
    private String short_name;

    public NamePair(String fullName, String shortName) {
        long_name=fullName;
        short_name=shortName;
    }
    public String getFirst(){
        return long_name;
    }
    public String getSecond(){
        return short_name;
    }


}
