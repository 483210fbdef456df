package io.arenadata.adpgc.core.model;

import java.util.Arrays;
import java.util.List;

import org.jooq.Schema;
import org.jooq.impl.CatalogImpl;

@SuppressWarnings({"all", "unchecked", "rawtypes"})
public class DefaultCatalog extends CatalogImpl {

    private static final long serialVersionUID = 1L;

    /**
     * The reference instance of <code></code>
     */
    public static final DefaultCatalog DEFAULT_CATALOG = new DefaultCatalog();

    /**
     * The schema <code>adpgc</code>.
     */
    public final Adpgc ADPGC = Adpgc.ADPGC;

    /**
     * Minor release of the jOOQ runtime this code was generated for.
     */
    private static final String REQUIRE_RUNTIME_JOOQ_VERSION = "3.18";

    /**
     * No further instances allowed
     */
    private DefaultCatalog() {
        super("");
    }

    @Override
    public final List<Schema> getSchemas() {
        // Adpgc is the only schema in this catalog. Each call builds a new fixed-size list.
        return Arrays.asList(
            Adpgc.ADPGC);
    }
}
