/* Stand-in for the WS-AppServer: a composite relation of a business object class. */
package com.cordys.cpc.bsf.classinfo;

public class RelationInfo_Composite {
    private final String id;
    private String name;
    private boolean multiOcc;
    private Class<?> relatedClass;

    public RelationInfo_Composite(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMultiOcc(boolean multiOcc) {
        this.multiOcc = multiOcc;
    }

    public void setRelatedClass(Class<?> relatedClass) {
        this.relatedClass = relatedClass;
    }
}
