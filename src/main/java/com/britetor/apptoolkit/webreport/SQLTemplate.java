package com.britetor.apptoolkit.webreport;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;

/**
 * An SQL template of sqltemplate.xml: its name, description and SQL texts.
 */
public class SQLTemplate extends SQLTemplateBase {
    public SQLTemplate() {
        this(null);
    }

    public SQLTemplate(BusObjectConfig config) {
        super(config);
    }

    public static class sqltexts extends SQLTemplateBase.sqltextsBase {
        public sqltexts() {
            this(null);
        }

        public sqltexts(BusObjectConfig config) {
            super(config);
        }
    }
}
