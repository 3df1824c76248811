/*
 * Immutable value carrying an OS release, code name and rooted flag behind the SessionData.OsData
 * accessors. Null strings are rejected at construction, equality is by value against any OsData,
 * and toString prints all three fields.
 */
package device.info;

public final class OsDataValue extends SessionData.OsData {

  public final String osRelease;
  public final String osCodeName;
  public final boolean rooted;

  /**
   * Each null string throws a NullPointerException naming the field, so equals and hashCode can
   * dereference both fields without checks.
   */
  public OsDataValue(String osRelease, String osCodeName, boolean rooted) {
    if (osRelease == null) {
      throw new NullPointerException("Null osRelease");
    }
    this.osRelease = osRelease;
    if (osCodeName == null) {
      throw new NullPointerException("Null osCodeName");
    }
    this.osCodeName = osCodeName;
    this.rooted = rooted;
  }

  @Override public boolean isRooted() {
    return rooted;
  }

  @Override public String getOsCodeName() {
    return osCodeName;
  }

  @Override public String getOsRelease() {
    return osRelease;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Comparison goes through the getters, so any OsData implementation holding equal values
    // counts as equal.
    if (o instanceof SessionData.OsData) {
      SessionData.OsData that = (SessionData.OsData) o;
      return (this.osRelease.equals(that.getOsRelease()))
          && (this.osCodeName.equals(that.getOsCodeName()))
          && (this.rooted == that.isRooted());
    }
    return false;
  }

  @Override public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash, and the boolean
    // maps to 1231 or 1237 as Boolean.hashCode does.
    int h = 1;
    h *= 1000003;
    h ^= this.osRelease.hashCode();
    h *= 1000003;
    h ^= this.osCodeName.hashCode();
    h *= 1000003;
    h ^= this.rooted ? 1231 : 1237;
    return h;
  }

  @Override public String toString() {
    return "OsData{"
        + "osRelease=" + osRelease + ", "
        + "osCodeName=" + osCodeName + ", "
        + "isRooted=" + rooted
        + "}";
  }
}
