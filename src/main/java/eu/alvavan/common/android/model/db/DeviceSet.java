/*
 * Persists a named group of loggers with its creation time. Membership lives in LoggerSetEntry
 * rows that point back here, and ORMLite exposes them through the loggerEntries collection. Names
 * are kept unique by a database index.
 */
package eu.alvavan.common.android.model.db;

import app.device.model.Identifiable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class DeviceSet implements Identifiable {

  @DatabaseField(canBeNull = false, dataType = DataType.DATE_STRING)
  private Date created;

  @DatabaseField(generatedId = true)
  private int id;

  @ForeignCollectionField
  private ForeignCollection<LoggerSetEntry> loggerEntries;

  /**
   * Saving a second set with a name that already exists fails at the database because of this
   * unique index.
   */
  @DatabaseField(canBeNull = false, unique = true, uniqueIndexName = "idx_device_set_name")
  private String name;

  /**
   * Package-private constructor for ORMLite; it leaves name and created null, and both columns are
   * non-null, so they must be set before an insert.
   */
  DeviceSet() {

  }

  public Date getCreated() {
    return created;
  }

  @Override
  public Integer getId() {
    return id;
  }

  public ForeignCollection<LoggerSetEntry> getLoggerEntries() {
    return loggerEntries;
  }

  public String getName() {
    return name;
  }

  public void setCreated(Date date) {
    created = date;
  }

  public void setId(Integer integer) {
    id = integer;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // Returns the name, which is null on an instance built by the no-arg constructor until setName
    // is called.
    return getName();
  }

  public DeviceSet(final String name) {
    setName(name);
    // Stamps the creation time with the current clock when the set is built in code.
    setCreated(new Date());
  }

}
