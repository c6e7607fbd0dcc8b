/*
 * Stand-in for Jacob's COM bridge: starts the COM application of a program id, here the
 * stand-ins of Word.Application and Excel.Application.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ActiveXComponent extends Dispatch {
    private static final Map<String, Supplier<Dispatch.Target>> APPLICATIONS = new HashMap<String, Supplier<Dispatch.Target>>();

    static {
        APPLICATIONS.put("Word.Application", WordApplication::new);
        APPLICATIONS.put("Excel.Application", ExcelApplication::new);
    }

    public ActiveXComponent(String programId) {
        super(start(programId));
    }

    private static Dispatch.Target start(String programId) {
        Supplier<Dispatch.Target> application = APPLICATIONS.get(programId);
        if (application == null) {
            throw new IllegalStateException("Can not start COM application " + programId);
        }
        return application.get();
    }

    public Dispatch getObject() {
        return this;
    }

    public Variant getProperty(String name) {
        return Dispatch.get(this, name);
    }

    public void setProperty(String name, Variant value) {
        Dispatch.put(this, name, value);
    }

    public Variant invoke(String name, Variant[] args) {
        return Dispatch.invoke(this, name, Method, args, null);
    }
}
