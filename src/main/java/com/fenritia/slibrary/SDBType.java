package com.fenritia.slibrary;

/**
 * 
 * @category DataBases
 * 
 **/
public class SDBType {
    /**
     * These values are the positions in "all". getIndex returns the array position, not the index
     * field, so the two must stay equal.
     */
    public static final int MSSQL_I = 0;
    public static final int MYSQL_I = 1;
    public static final int ORACLE_I = 2;
    public static final int INFORMIX_I = 3;

    private SDBType(int index, String name) {
            this.index = index;
            this.name = name;
    }

    public static final SDBType MSSQL = new SDBType(MSSQL_I, "mssql");
    public static final SDBType MYSQL = new SDBType(MYSQL_I, "mysql");
    public static final SDBType ORACLE = new SDBType(ORACLE_I, "oracle");
    public static final SDBType INFORMIX = new SDBType(INFORMIX_I, "informix");

    private static final SDBType[] all = {MSSQL, MYSQL, ORACLE, INFORMIX};

    public final int index;
    public final String name;

    /**
     * @param name
     * @return The index of the instance with the given name
     */
    public static int getIndex(String name) {
            for ( int i = 0; i < all.length; i++) {
                    // The argument is used as a regular expression and is case-sensitive.
                    // getIndex("oracle") returns 2; a name with no match gives -1.
                    if (all[i].name.matches(name)) {
                            return i;
                    }
            }
            return -1;
    }

    /**
     * @param ntype
     * @return The type name related to a certain index (or null if the index is out of boundaries)
     */
    public static String getType(int ntype) {
            if (ntype>=0 && ntype<all.length)
                    return all[ntype].name;
            else 
                    return null;
    }

}
