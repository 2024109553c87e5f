/*
 * Builds a JSON document listing the filter bands of a project's correlations within a date range.
 * The caller sets the project with withProjectId and optionally narrows the query with
 * withLoggerId, then calls toJson. toJson queries correlations from the project's
 * ScheduleProvider. For each correlation it looks up the measurement start time of the first sound
 * signal and fetches the filter bands of the two deployments at that time. Each band becomes an
 * object under "filterbands". Lookups that find nothing throw NullPointerException and abort the
 * whole build. A JSONException is only logged, and the object built so far is kept.
 */
package app.filterband.json;

import app.axis.DateUtil;
import app.deployment.logger.LoggerDevice;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.type.Color2;
import app.measurement.filter.SpectrumFilter;
import app.measurement.signal.SoundSignal2;
import app.schedule.ScheduleProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterBandJsonBuilder {
   private Logger logger = LoggerFactory.getLogger(FilterBandJsonBuilder.class);
   /**
    * Selects the ScheduleProvider for every lookup and must be set before toJson, which rejects a
    * null value in checkDates.
    */
   private Integer projectId;
   /**
    * When null, toJson queries correlations for the whole project; otherwise it queries by this id
    * with findCorrelationsForAreaInTimeSlot.
    */
   private Integer loggerId;
   
   /**
    * Combines both logger deployments, the correlation start time and the band's type, frequency
    * range, spectrum index and active flag into one object.
    */
   private JSONObject buildFilterBandJson(SpectrumFilter<?> filterband, SignalPairCorrelation<?> corr) {
      JSONObject jsonObject = new JSONObject();
      try {
         jsonObject.put(JsonTag.JSON_TAG_LOGGER_DEPLOYMENT_1.getValue(), buildLoggerDeploymentJson(corr.getLoggerDeploymentId1()));
         jsonObject.put(JsonTag.JSON_TAG_LOGGER_DEPLOYMENT_2.getValue(), buildLoggerDeploymentJson(corr.getLoggerDeploymentId2()));
         Integer soundSigId = corr.getSoundSignal1().getId();
         // This exception is not a JSONException, so it escapes the catch below and ends toJson.
         if (soundSigId == null) {
            throw new NullPointerException("Correlation returned null sould signal 1: " + corr);
         }
         SoundSignal2 soundSignal = ScheduleProvider.forIndex(projectId).getRanges().getSoundSignalById(soundSigId);
         if (soundSignal == null) {
            throw new NullPointerException("No sound signal found for id=" + soundSigId);
         }
         jsonObject.put(JsonTag.JSON_TAG_CORRELATION_START_TIME.getValue(), DateUtil.getDateFormat().format(soundSignal.getMeasStartTime()));
         jsonObject.put(JsonTag.JSON_TAG_FILTERBAND_FILTER_TYPE.getValue(), filterband.getFilterType().name());
         jsonObject.put(JsonTag.JSON_TAG_FILTERBAND_MIN_FREQ_HZ.getValue(), filterband.getMinBoundary_Hz());
         jsonObject.put(JsonTag.JSON_TAG_FILTERBAND_MAX_FREQ_HZ.getValue(), filterband.getMaxBoundary_Hz());
         jsonObject.put(JsonTag.JSON_TAG_FILTERBAND_SPECTRUM_INDEX.getValue(), filterband.getSpectrumIndex());
         // The boolean flag is stored as 1 or 0, not as true or false.
         jsonObject.put(JsonTag.JSON_TAG_FILTERBAND_ISACTIVE.getValue(), filterband.isActive()?1:0);
      } catch (JSONException e) {
         logger.error("Error converting filter band to JSON :" + ExceptionUtils.getStackTrace(e));
      }
      return jsonObject;
   }
   
   /**
    * Throws before any JSON is built if the deployment id is unknown. The cast below fails with
    * ClassCastException if the device is not a LoggerDevice.
    */
   private JSONObject buildLoggerDeploymentJson(int loggerDeploymentId) {
      LoggerDeployment2<?, ?> loggerDeployment = ScheduleProvider.forIndex(projectId).getCells().getDeploymentById(loggerDeploymentId);
      if (loggerDeployment == null) {
         throw new NullPointerException("logger deployment not found, id=" + loggerDeploymentId);
      }
      JSONObject jsonObject = new JSONObject();
      try {
         
         LoggerDevice device = (LoggerDevice) loggerDeployment.getDevice();
         jsonObject.put(JsonTag.JSON_TAG_LOGGER_SERIAL_NO.getValue(), device.getSerialNo());
         // A device without a color is reported as Color2.UNDEFINED, so the color key is always
         // written.
         Color2 color = device.getDeviceColor() == null ?  Color2.UNDEFINED : device.getDeviceColor();
         jsonObject.put(JsonTag.JSON_TAG_LOGGER_COLOR.getValue(), color.toString());
         
         jsonObject.put(JsonTag.JSON_TAG_LOGGER_DEPLOYMENT_DEPLOY_TIME.getValue(), DateUtil.getDateFormat().format(loggerDeployment.getDeployTime()));
         
      } catch (JSONException e) {
         logger.error("Error converting logger deployment to JSON :" + ExceptionUtils.getStackTrace(e));
      }
      return jsonObject;
      
   }
   
   /**
    * Only the first and last elements are compared, so middle dates are ignored. A null array, an
    * empty array or an unset project gives IllegalArgumentException.
    */
   private void checkDates(Date... dates) {
      if (projectId == null || dates == null || dates.length == 0) {
         logger.error("project or start or end date cannot be null");
         throw new IllegalArgumentException("project or start or end date cannot be null");
      }
      if (dates[0].after(dates[dates.length - 1])) {
         logger.error("start date cannot be after end date");
         throw new IllegalArgumentException("start date cannot be after end date");
      }
   }
   
   /**
    * 
    * @param dates dates[0] is the start, the last element the end; 1 is added to the end before querying
    * @return the filter bands as JSON string
    */
   public String toJson(Date... dates) {
      checkDates(dates);
      Date start = dates[0];
      Date end = Objects.requireNonNull(dates[dates.length - 1], "\"dates\" parameter contains null as last element");
      // One day is added to the end, so start and end on the same date still query a one-day
      // window.
      end = DateUtil.addDays(end, 1);
      List<? extends SignalPairCorrelation<?>> corrs =
            loggerId != null ?
                  ScheduleProvider.forIndex(projectId.intValue()).getFilter().findCorrelationsForAreaInTimeSlot(loggerId.intValue(), start, end) :
                  ScheduleProvider.forIndex(projectId.intValue()).getFilter().findCorrelationsForProjectInTimeSlot(projectId.intValue(), start, end);
      logger.info("Building JSON file for all the filter bands between " + start.toString() + " - " + end.toString());
      JSONObject jsonObject = new JSONObject();
      JSONArray jsonArray = new JSONArray();
      for (SignalPairCorrelation<?> correlation : corrs) {
         Integer soundSigId = correlation.getSoundSignal1().getId();
         if (soundSigId == null) {
            throw new NullPointerException("Correlation returned null sould signal 1: " + correlation);
         }
         SoundSignal2 soundSignal = ScheduleProvider.forIndex(projectId).getRanges().getSoundSignalById(soundSigId);
         if (soundSignal == null) {
            throw new NullPointerException("No sound signal found for id=" + soundSigId);
         }
         
         // The bands are found from the correlation's two deployment ids at the measurement start.
         // Each band adds one array element, and buildFilterBandJson repeats the sound signal
         // lookup for it.
         List<? extends SpectrumFilter<?>> lFilter = ScheduleProvider.forIndex(projectId).getFilter().findFilterBandsForDeployments(correlation.getLoggerDeploymentId1(), correlation.getLoggerDeploymentId2(), soundSignal.getMeasStartTime());
         for (SpectrumFilter<?> filterBand : lFilter) {
            jsonArray.put(buildFilterBandJson(filterBand, correlation));
         }
      }
      try {
         jsonObject.put(JsonTag.JSON_TAG_FILTERBANDS.getValue(), jsonArray);
      } catch (JSONException e) {
         logger.error("Error converting filter band array to JSON :" + ExceptionUtils.getStackTrace(e));
      }
      // The result has the form {"filterbands":[...]}. When no correlations or bands match, the
      // array is empty.
      return jsonObject.toString();
   }
   
   /**
    * 
    * @param loggerId the logger id, or null to use all correlations of the project
    * @return same builder 
    */
   public FilterBandJsonBuilder withLoggerId(Integer loggerId) {
      // Returns this, so it can be chained with withProjectId before toJson.
      this.loggerId = loggerId;
      return this;
   }
   
   /**
    * 
    * REQUIRED !
    * @param projectId the project id
    * @return same builder 
    */
   public FilterBandJsonBuilder withProjectId(Integer projectId) {
      this.projectId = projectId;
      return this;
   }
   
}
