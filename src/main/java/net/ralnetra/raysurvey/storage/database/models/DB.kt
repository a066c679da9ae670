/*
 * Gathers, as compile-time string constants, the table names and column names the storage layer
 * uses. The first group names tables and the rest name columns, arranged in regions for point
 * data, profiles, attribute column ordering and multipoint measures. Because each value is a
 * const, it is inlined at every use, so changing one string changes the name every query built
 * from it uses.
 */
package net.ralnetra.raysurvey.storage.database.models

object DB {
    /**
     * Table names come first; every constant from id onward names a column rather than a table.
     */
    const val tableNamePoint = "point_ray_db"
    const val tableNameMultipoint = "multipoint_ray_db"
    const val tableNameMultipointPoints = "multipoint_points_ray_db"
    const val tableNameCustomField = "custom_field_ray_db"
    const val tableNameDescription = "description_project_ray_db"
    const val tableNamePoint_multipoint = "point_multipoint_ray_db"
    const val tableNameColumnsTemplate = "columns_template_ray_db"
    const val tableExceptionLog = "tblExceptionLog"
    const val tableCadastreLog = "tblCadastreLog"

    /**
     * Column-name constants start here and are not tied to one table by this object; any table's
     * schema may use them.
     */
    const val id = "id_ray_db"
    const val name = "name_ray_db"
    const val is_tilt_corrected = "is_tilt_corrected_ray_db"
    const val date = "date_ray_db"
    const val pictureURI = "picture"
    const val lat = "lat_ray_db"
    const val lon = "lon_ray_db"
    const val height = "height_ray_db"
    const val nav_mode = "nav_mode_ray_db"
    const val age = "age_ray_db"
    const val pdop = "pdop_ray_db"
    const val hdop = "hdop_ray_db"
    const val vdop = "vdop_ray_db"
    const val dateTime = "date_time_ray_db"
    const val num_sat_tracked = "num_sat_tracked_ray_db"
    const val num_sat_used = "num_sat_used_ray_db"
    const val hrms = "hrms_ray_db"
    const val vrms = "vrms_ray_db"
    const val roll = "roll_tilt_ray_db"
    const val pitch = "pitch_tilt_ray_db"
    const val head = "head_tilt_ray_db"
    const val logInfo = "log_info_ray_db"

    const val description = "description_ray_db"
    const val spatialRef = "reference_ray_db"
    const val localizationEnable = "localization_enable_ray_db"

    const val localization = "localization_ray_db"
    const val localizationResult = "localization_result_ray_db"
    /**
     * Column for the raw cadastre text, next to isCadastre, which flags such rows.
     */
    const val cadastreData = "data_db"
    const val isCadastre = "is_cadastre"
    /**
     * Holds the same string as multipoint_type further down, so both constants address one and the
     * same column.
     */
    const val values = "line_type_ray_db"

    //region profiles
    const val sigmaMode = "sigma_ray_db"
    const val casterIP = "caster_ip_ray_db"
    const val mountPoint = "mount_point_ray_db"
    const val casterUsername = "caster_user_ray_db"
    const val base_height = "base_height_ray_db"
    const val ant_height = "ant_height_ray_db"
    const val base_lat = "base_lat_ray_db"
    const val base_lon = "base_lon_ray_db"
    const val model = "model_ray_db"
    const val symbol = "symbol"
    const val enableTransformation = "enable_transformation"
    //endregion

    //region attributes fragments

    //region columns order
    const val point_columns_list = "point_columns_list_ray_db"
    const val polyline_columns_list = "polyline_columns_list_ray_db"
    const val polygon_columns_list = "polygon_columns_list_ray_db"
    const val point_class = "class_ray_db"
    const val point_columns_visibility = "point_columns_visibility_ray_db"
    const val point_custom_columns_visibility = "point_custom_columns_visibility_ray_db"
    const val quick_code_columns_visibility = "quick_code_columns_visibility_ray_db"
    const val polyline_columns_visibility = "polyline_columns_visibility_ray_db"
    const val polyline_custom_columns_visibility = "polyline_custom_columns_visibility_ray_db"
    const val polygon_columns_visibility = "polygon_columns_visibility_ray_db"
    const val polygon_custom_columns_visibility = "polygon_custom_columns_visibility_ray_db"
    //endregion

    const val multipoint_length = "length_ray_db"
    const val multipoint_area = "area_ray_db"
    const val multipoint_point_ids = "point_ids_ray_db"
    /**
     * Same string as values above, so reads through either constant hit one column.
     */
    const val multipoint_type = "line_type_ray_db"
    //endregion

}
