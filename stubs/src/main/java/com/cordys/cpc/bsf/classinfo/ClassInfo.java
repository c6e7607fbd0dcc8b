/* Stand-in for the WS-AppServer: the attributes and relations a business object class declares. */
package com.cordys.cpc.bsf.classinfo;

import java.util.ArrayList;
import java.util.List;

public class ClassInfo {
    private final Class<?> objectClass;
    private String[] uidElements = new String[0];
    private final List<AttributeInfo> attributes = new ArrayList<AttributeInfo>();
    private final List<RelationInfo_Composite> relations = new ArrayList<RelationInfo_Composite>();

    public ClassInfo(Class<?> objectClass) {
        this.objectClass = objectClass;
    }

    public void setUIDElements(String[] uidElements) {
        this.uidElements = uidElements;
    }

    public void addAttributeInfo(AttributeInfo info) {
        attributes.add(info);
    }

    public List<AttributeInfo> getAttributeInfos() {
        return attributes;
    }

    public void addRelationInfo(RelationInfo_Composite info) {
        relations.add(info);
    }
}
