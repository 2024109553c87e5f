/*
 * Scanner models, each recognizing its own serial-number ranges through matchesSerialNumber;
 * fromSerialNumber checks the constants in declaration order and returns the first match, or null.
 * fromOrdinal and getIndex convert between a model and its position, so reordering the constants
 * changes the indices they produce.
 */
package app.device.type;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * The supported scanner models:
 * <ul>
 *     <li>ZS800</li>
 *     <li>ZS820</li>
 *     <li>EASYSCAN</li>
 *     <li>MULTISCAN</li>
 *     <li>HISCAN</li>
 *     <li>NBIOT</li>
 * </ul>
 *
 * Each model is recognized by the range of its serial numbers.
 */

public enum ScannerModel {
  ZS800("ZS 800", "zs_800") {
    @Override
    public boolean matchesSerialNumber(int serialNumber) {
      // Ranges are inclusive at both ends; gaps such as 390000 to 400000 match no model.
      return serialNumber >= 100001 && serialNumber <= 389999;
    }
  },
  ZS820("ZS 820", "zs_820") {
    @Override
    public boolean matchesSerialNumber(int serialNumber) {
      return serialNumber >= 400001 && serialNumber <= 799999;
    }
  },
  HISCAN("HISCAN", "hiscan") {
    @Override
    public boolean matchesSerialNumber(int serialNumber) {
      return serialNumber >= 4300000 && serialNumber <= 4799999;
    }
  },
  /**
   * EASYSCAN and MULTISCAN split 2300000 to 2799999 into alternating 50000-wide blocks, with
   * EASYSCAN taking the lower half of each 100000 band: 2412345 is EASYSCAN, while 2462345 is
   * MULTISCAN. Both reuse the zs_820 key.
   */
  EASYSCAN("EASYSCAN", "zs_820") {
    @Override
    public boolean matchesSerialNumber(int serialNumber) {
      return serialNumber >= 2300000 && serialNumber <= 2349999 ||
             serialNumber >= 2400000 && serialNumber <= 2449999 ||
             serialNumber >= 2500000 && serialNumber <= 2549999 ||
             serialNumber >= 2600000 && serialNumber <= 2649999 ||
             serialNumber >= 2700000 && serialNumber <= 2749999;
    }
  },
  MULTISCAN("MULTISCAN", "zs_820") {
    @Override
    public boolean matchesSerialNumber(int serialNumber) {
      return serialNumber >= 2350000 && serialNumber <= 2399999 ||
             serialNumber >= 2450000 && serialNumber <= 2499999 ||
             serialNumber >= 2550000 && serialNumber <= 2599999 ||
             serialNumber >= 2650000 && serialNumber <= 2699999 ||
             serialNumber >= 2750000 && serialNumber <= 2799999;
    }
  },
  NBIOT("NB-IoT", "nbiot") {
    @Override
    public boolean matchesSerialNumber(int serialNumber) {
      // The upper bound is exclusive, unlike the other models, so the range covers exactly
      // 16777216 serials starting at 500000000.
      return serialNumber >= 500000000 && serialNumber < 516777216;
    }
  }
  ;

  @Nullable
  public static ScannerModel fromSerialNumber(int serialNumber) {
    for (ScannerModel model : values()) {
      if (model.matchesSerialNumber(serialNumber)) return model;
    }
    // Reached for any serial outside every range, for example 0 or 390000.
    return null;
  }

  @NonNull
  public static ScannerModel fromOrdinal(int ordinal) {
    // An ordinal outside 0 to 5 throws ArrayIndexOutOfBoundsException.
    ScannerModel model = values()[ordinal];
    Objects.requireNonNull(model);
    return model;
  }

  public int getIndex() { return ordinal(); }

  @NonNull
  private String displayName;
  private String key;

  public abstract boolean matchesSerialNumber(int serialNumber);

  @Override
  @NonNull
  public String toString() {
    return displayName;
  }

  ScannerModel(@NonNull String displayName, String key) {
    this.displayName = displayName;
    this.key = key;
  }
}
