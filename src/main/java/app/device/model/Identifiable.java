/*
 * Types that carry an Integer ID, plus a shared comparator that orders them by ascending ID.
 */
package app.device.model;

import java.util.Comparator;

public interface Identifiable {
  /**
   * A null ID on either side throws NullPointerException with that object's toString in the
   * message.
   */
  Comparator<Identifiable> ID_COMPARATOR = new Comparator<Identifiable>() {
    @Override
    public int compare(Identifiable o1, Identifiable o2) {
      Integer i1 = o1.getId();
      Integer i2 = o2.getId();
      if (i1 == null) throw new NullPointerException("o1 has null ID. o1="+o1);
      if (i2 == null) throw new NullPointerException("o2 has null ID. o2="+o2);
      return i1.compareTo(i2);
    }
  };

  Integer getId();
}
