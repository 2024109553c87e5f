/*
 * A UUID-keyed record of its last modification time, typed DT, and modifier.
 */
package app.device.model;

public interface ModificationRecord<DT> {
  public String getUuid();

  public DT getModified();
  public void setModified(DT modified);

  public String getModifiedBy();
  public void setModifiedBy(String modifiedBy);
}
