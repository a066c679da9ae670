/*
 * Defines four export templates, each with a fixed list of column names. T1 and T2 use Lat/Lon and
 * T3 and T4 use Easting/Northing, with the second of each pair adding three columns. names() lists
 * the template names in declaration order.
 */
package net.ralnetra.raysurvey.utils.file;

public enum ExportTemplates {
    T1,T2,T3,T4;

    /**
     * Builds a new array on each call, so a caller that edits the result does not change later
     * results.
     */
    public String[] getFields(){
        switch (this){
            case T1:
                String[] t1 =  {"Id", "Name", "Lat", "Lon", "Height"};
                return t1;
            case T2:
                String[] t2 =  {"Id", "Name", "Lat", "Lon", "Height", "Roll", "Pitch", "Head"};
                return t2;
            case T3:
                String[] t3 =  {"Id", "Name", "Easting", "Northing", "Height"};
                return t3;
            case T4:
                String[] t4 =  {"Id", "Name", "Easting", "Northing", "Height", "HRMS", "VRMS", "Age"};
                return t4;
        }
        return null;
    }
    public static String[] names(){
        ExportTemplates[] formatters = values();
        String[] names = new String[formatters.length];

        for(int i = 0; i < formatters.length; i++){
            names[i] = formatters[i].name();
        }
        return names;
    }
}
