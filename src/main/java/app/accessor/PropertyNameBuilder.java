/*
 * Builds JavaBean-style accessor names by upper-casing the first character of a property name and
 * adding a prefix.
 */
package app.accessor;

import java.util.ArrayList;
import java.util.List;

public final class PropertyNameBuilder {

    public List<String> buildGetterNames(String name) {
        List<String> getNames = new ArrayList<String>();
        getNames.add("get" + this.capitalize(name));
        getNames.add("is" + this.capitalize(name));
        return getNames;
    }

    /**
     * Needs at least one character, since substring(0, 1) fails on "": "name" becomes "Name",
     * giving getName, isName and setName.
     */
    private String capitalize(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    public String buildSetterName(String name) {
        return "set" + this.capitalize(name);
    }

}
