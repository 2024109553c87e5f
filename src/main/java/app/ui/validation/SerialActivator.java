/*
 * Checks serial-number and company-name input, stores company and link settings in the default
 * shared preferences, and manages one GalnezoSyncHandler connection. Failures are reported through
 * the DataListener when there is one, and as a Toast otherwise. release drops the listener and
 * context, so it belongs after every other call.
 */
package app.ui.validation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.galnezo.GalnezoCommand;
import app.galnezo.GalnezoSyncHandler;
import app.galnezo.DataListener;
import app.export.MeasurementHelper;
import app.res.ids.StringIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

public class SerialActivator {

  private Logger logger = LoggerFactory.getLogger(SerialActivator.class);
  private Context context;
  private GalnezoSyncHandler connection;
  private DataListener listener;

  public SerialActivator(Context context, DataListener listener) {
    this.context = context;
    this.listener = listener;
  }

  private void showMessage(String message) {
    if (listener != null)
      listener.onStatusText(message);
    else
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Lowercased and trimmed before matching, so " CL123 " becomes "cl123" and passes the prefix
   * rule, "1234567" passes the seven-digit rule, and "123456" fails both.
   */
  public boolean validateSerial(String serial) {
    if (serial == null) {
      logger.error("Serial Number is null ");
      showMessage(context.getString(StringIds.invalid_serial_number));
      return false;
    }
    serial = serial.toLowerCase(Locale.US).trim();
    if ((!serial.matches("(cl|zs).*")) && (!serial.matches("^\\d{7}$"))) {
      logger.error("Invalid Serial Number :" + serial);
      showMessage(context.getString(StringIds.invalid_serial_number));
      return false;
    }
    return true;
  }

  public boolean validateCompany(String company) {
    // Whitespace-only names fail like null or empty ones.
    if (company != null && company.trim().length() != 0) {
     return true;
    }
    logger.error("Invalid company name :" + company);
    showMessage(context.getString(StringIds.invalid_company_name));
    return false;
  }

  public void release() {
    if (connection!=null) {
      connection.clearListener();
    }
    listener = null;
    context = null;
  }

  public void saveLinkFound(boolean linkfound) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("isLinkFound", linkfound);
    editor.apply();
  }

  public void saveCompanyName(String companyName, String companyCode) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    // companyName must be non-null because it is trimmed; apply writes asynchronously, without
    // waiting.
    editor.putString("company.name", companyName.trim());
    editor.apply();

    if (companyCode != null) {
      MeasurementHelper.saveLinkKey(context, companyCode);
    }
  }

  public void connect() {
    // A connected handler is disconnected and unbound before being replaced, so at most one stays
    // bound.
    if (connection != null && connection.isConnected()) {
      connection.disconnect();
      connection.unbind();
    }
    connection = new GalnezoSyncHandler(GalnezoCommand.CONNECT_GALNEZO, context, listener);
    if (!connection.isConnected()) {
      connection.bindGalnezo();
    }
  }

  /**
   * Keeps the handler reference, so release can still clear its listener afterwards.
   */
  public void stop() {
    if (connection != null) {
      connection.disconnect();
      connection.unbind();
    }
  }
}
