/*
 * Maps each JSON field used in exported documents to its key string, grouped by filter bands,
 * correlations, pipe segments, events and device sets. Callers pass getValue() as the key to
 * JSONObject.put. The keys are not unique: "isActive" is shared by a filter band tag and a pipe
 * tag.
 */
package app.filterband.json;

public enum JsonTag {
   // FILTER BANDS
   JSON_TAG_FILTERBANDS("filterbands"),
   JSON_TAG_FILTERBAND_UUID("uuid"),
   JSON_TAG_FILTERBAND_MODIFIED("modified"),
   /**
    * This key contains a space, so consumers must address it as a quoted property name.
    */
   JSON_TAG_FILTERBAND_MODIFY_USER("modify user"),
   JSON_TAG_FILTERBAND_FILTER_TYPE("filter type"),
   JSON_TAG_FILTERBAND_MIN_FREQ_HZ("minFreq_Hz"),
   JSON_TAG_FILTERBAND_MAX_FREQ_HZ("maxFreq_Hz"),
   JSON_TAG_FILTERBAND_SPECTRUM_INDEX("spectrumIndex"),
   JSON_TAG_FILTERBAND_ISACTIVE("isActive"),
   
   // CORRELATIONS
   JSON_TAG_LOGGER_DEPLOYMENT_1("loggerDeployment1"),
   JSON_TAG_LOGGER_DEPLOYMENT_2("loggerDeployment2"),
   JSON_TAG_LOGGER_DEPLOYMENT_DEPLOY_TIME("deployTime"),
   JSON_TAG_LOGGER_SERIAL_NO("serialno"),
   JSON_TAG_LOGGER_COLOR("color"),
   JSON_TAG_LOGGER_POSITION("position"),
   JSON_TAG_LOGGER_COLOR1("loggerColor"),
   JSON_TAG_LOGGER_LEAK_SCORE("loggerLeakScore"),
   
   JSON_TAG_CORRELATIONS("correlations"),
   JSON_TAG_CORRELATION_START_TIME("correlationStartTime"),
   JSON_TAG_CORRELATION_COLOR("correlationColor"),
   JSON_TAG_CORRELATION_QUALITY("correlationQuality"),
   JSON_TAG_CORRELATION_DISTANCE_1("correlationDist1"),
   JSON_TAG_CORRELATION_DISTANCE_2("correlationDist2"),
   JSON_TAG_CORRELATION_POSITION("correlationPosition"),
   
   JSON_TAG_PIPESEGMENTS_REF_IDS("pipesegments_ref_ids"),
   JSON_TAG_PIPE_SEGMENTS("pipesegments"),
   /**
    * The bare key "id" gives no hint of its type, so its meaning depends on the enclosing pipe
    * segment object.
    */
   JSON_TAG_PIPE_ID("id"),
   JSON_TAG_PIPE_LENGTH_M("length_m"),
   JSON_TAG_PIPE_DEPTH_M("depth_m"),
   JSON_TAG_PIPE_MATERIAL("material"),
   JSON_TAG_PIPE_DIAMETER_MM("diameter_mm"),
   JSON_TAG_PIPE_NODE_1("node_1"),
   JSON_TAG_PIPE_NODE_2("node_2"),
   JSON_TAG_PIPE_ACTIVE("isActive"),
   
   JSON_TAG_EVENTS("events"),
   JSON_TAG_EVENT_STATUS("status"),
   JSON_TAG_EVENT_COMMENT("comment"),
   JSON_TAG_EVENT_LATITUDE("latitude"),
   JSON_TAG_EVENT_LONGITUDE("longitude"),
   
   
   JSON_TAG_DEVICE_SETS("devicesets"),
   JSON_TAG_DEVICE_SET_NAME("name"),
   JSON_TAG_LOGGERS("loggers"),
   
   
   /**
    * This semicolon ends the constant list; new tags go before it.
    */
   ;
   
   
   
   /**
    * The key text written into JSON; it is fixed at construction and never changes.
    */
   private final String value;
   JsonTag(String value){
      this.value=value;
   }
   public String getValue() {
      return value;
   }
}
