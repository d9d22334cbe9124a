/*
 * Holds a message's scores, timestamps and read, replied, flagged and deleted flags as a mutable
 * bean that can cross process boundaries as a Parcelable. Callers fill it through setters.
 * writeToParcel flattens the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Boolean flags live in byte fields that the
 * is/set pairs translate, so they go through Parcel.writeByte directly.
 */
package com.garrobex.common.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public class PriorityData
  implements Parcelable
{
  /**
   * Android reads this static field by name when unparcelling; createFromParcel defers to the
   * private constructor so the read order lives in one place.
   */
  public static final Parcelable.Creator<PriorityData> CREATOR = new Parcelable.Creator()
  {
    public PriorityData createFromParcel(Parcel parcel)
    {
      return new PriorityData(parcel);
    }
    
    // Gives the array form used when a Parcel holds several of these; the slots start out null.
    public PriorityData[] newArray(int size)
    {
      return new PriorityData[size];
    }
  };
  public static final String KEY_MESSAGE_ID = "msg_id_key";
  public static final String KEY_STATE_CHANGE = "msg_state_change_key";
  private float contentScore = 0.0F;
  private long createdTime = 0L;
  /**
   * Flags are bytes holding 1 for true and 0 for false; see the is/set pairs below.
   */
  private byte deleted = 0;
  private long deletedTime = 0L;
  /**
   * Starts at the largest long rather than 0, so an unset expiry is greater than or equal to every
   * other long value.
   */
  private long expiry = Long.MAX_VALUE;
  private byte flagged = 0;
  private long flaggedTime = 0L;
  private float frequencyScore = 0.0F;
  private long lastSeenTime = 0L;
  private long lastUpdated = 0L;
  private long lastViewTime = 0L;
  private long modifiedTime = 0L;
  /**
   * overallScore and timestamp start at -1, while the other scores and times start at 0.
   */
  private float overallScore = -1.0F;
  private float recencyScore = 0.0F;
  private float recipientScore = 0.0F;
  private byte replied = 0;
  private float replyScore = 0.0F;
  private long repliedTime = 0L;
  private byte read = 0;
  private long readTime = 0L;
  private float senderScore = 0.0F;
  private float subjectScore = 0.0F;
  private long timestamp = -1L;
  
  public PriorityData() {}
  
  /**
   * Reads fields in exactly the order writeToParcel writes them. Parcel stores no names or types,
   * so swapping two reads of the same type silently misassigns values, and swapping a long with a
   * float shifts every later read. Fields not read here keep their declared defaults.
   */
  private PriorityData(Parcel parcel)
  {
    this.timestamp = parcel.readLong();
    this.lastUpdated = parcel.readLong();
    this.senderScore = parcel.readFloat();
    this.recipientScore = parcel.readFloat();
    this.subjectScore = parcel.readFloat();
    this.contentScore = parcel.readFloat();
    this.frequencyScore = parcel.readFloat();
    this.recencyScore = parcel.readFloat();
    this.replyScore = parcel.readFloat();
    this.expiry = parcel.readLong();
    this.readTime = parcel.readLong();
    this.repliedTime = parcel.readLong();
    this.flaggedTime = parcel.readLong();
    this.deletedTime = parcel.readLong();
    this.lastViewTime = parcel.readLong();
    this.lastSeenTime = parcel.readLong();
    this.createdTime = parcel.readLong();
    this.modifiedTime = parcel.readLong();
    this.overallScore = parcel.readFloat();
    this.read = parcel.readByte();
    this.replied = parcel.readByte();
  }
  
  /**
   * 0 means the parcel carries no file descriptors or other special objects.
   */
  public int describeContents()
  {
    return 0;
  }
  
  public float getContentScore()
  {
    return this.contentScore;
  }
  
  public long getCreatedTime()
  {
    return this.createdTime;
  }
  
  public long getDeletedTime()
  {
    return this.deletedTime;
  }
  
  public long getExpiry()
  {
    return this.expiry;
  }
  
  public long getFlaggedTime()
  {
    return this.flaggedTime;
  }
  
  public float getFrequencyScore()
  {
    return this.frequencyScore;
  }
  
  public long getLastSeenTime()
  {
    return this.lastSeenTime;
  }
  
  public long getLastUpdated()
  {
    return this.lastUpdated;
  }
  
  public long getLastViewTime()
  {
    return this.lastViewTime;
  }
  
  public long getModifiedTime()
  {
    return this.modifiedTime;
  }
  
  public float getOverallScore()
  {
    return this.overallScore;
  }
  
  public float getRecencyScore()
  {
    return this.recencyScore;
  }
  
  public float getRecipientScore()
  {
    return this.recipientScore;
  }
  
  public float getReplyScore()
  {
    return this.replyScore;
  }
  
  public long getRepliedTime()
  {
    return this.repliedTime;
  }
  
  public long getReadTime()
  {
    return this.readTime;
  }
  
  public float getSenderScore()
  {
    return this.senderScore;
  }
  
  public float getSubjectScore()
  {
    return this.subjectScore;
  }
  
  public long getTimestamp()
  {
    return this.timestamp;
  }
  
  /**
   * Only the byte 1 counts as true; a parcel carrying any other nonzero byte, such as 2, reads as
   * false here and in isFlagged, isRead and isReplied.
   */
  public boolean isDeleted()
  {
    return this.deleted == 1;
  }
  
  public boolean isFlagged()
  {
    return this.flagged == 1;
  }
  
  public boolean isRead()
  {
    return this.read == 1;
  }
  
  public boolean isReplied()
  {
    return this.replied == 1;
  }
  
  /**
   * Normalises the boolean to 1 or 0, so a value set here round-trips through isDeleted;
   * setFlagged, setRead and setReplied follow the same pattern.
   */
  public void setDeleted(boolean value)
  {
    if (value) {
      this.deleted = 1;
    } else {
      this.deleted = 0;
    }
  }
  
  public void setFlagged(boolean value)
  {
    if (value) {
      this.flagged = 1;
    } else {
      this.flagged = 0;
    }
  }
  
  public void setRead(boolean value)
  {
    if (value) {
      this.read = 1;
    } else {
      this.read = 0;
    }
  }
  
  public void setReplied(boolean value)
  {
    if (value) {
      this.replied = 1;
    } else {
      this.replied = 0;
    }
  }
  
  public void setContentScore(float contentScore)
  {
    this.contentScore = contentScore;
  }
  
  public void setCreatedTime(long createdTime)
  {
    this.createdTime = createdTime;
  }
  
  public void setDeletedTime(long deletedTime)
  {
    this.deletedTime = deletedTime;
  }
  
  public void setExpiry(long expiry)
  {
    this.expiry = expiry;
  }
  
  public void setFlaggedTime(long flaggedTime)
  {
    this.flaggedTime = flaggedTime;
  }
  
  public void setFrequencyScore(float frequencyScore)
  {
    this.frequencyScore = frequencyScore;
  }
  
  public void setLastSeenTime(long lastSeenTime)
  {
    this.lastSeenTime = lastSeenTime;
  }
  
  public void setLastUpdated(long lastUpdated)
  {
    this.lastUpdated = lastUpdated;
  }
  
  public void setLastViewTime(long lastViewTime)
  {
    this.lastViewTime = lastViewTime;
  }
  
  public void setModifiedTime(long modifiedTime)
  {
    this.modifiedTime = modifiedTime;
  }
  
  public void setOverallScore(float overallScore)
  {
    this.overallScore = overallScore;
  }
  
  public void setRecencyScore(float recencyScore)
  {
    this.recencyScore = recencyScore;
  }
  
  public void setRecipientScore(float recipientScore)
  {
    this.recipientScore = recipientScore;
  }
  
  public void setReplyScore(float replyScore)
  {
    this.replyScore = replyScore;
  }
  
  public void setRepliedTime(long repliedTime)
  {
    this.repliedTime = repliedTime;
  }
  
  public void setReadTime(long readTime)
  {
    this.readTime = readTime;
  }
  
  public void setSenderScore(float senderScore)
  {
    this.senderScore = senderScore;
  }
  
  public void setSubjectScore(float subjectScore)
  {
    this.subjectScore = subjectScore;
  }
  
  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }
  
  /**
   * flags is ignored. The order below is the wire format shared with the Parcel constructor, so a
   * new field must be added in both places at the same position.
   */
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(this.timestamp);
    parcel.writeLong(this.lastUpdated);
    parcel.writeFloat(this.senderScore);
    parcel.writeFloat(this.recipientScore);
    parcel.writeFloat(this.subjectScore);
    parcel.writeFloat(this.contentScore);
    parcel.writeFloat(this.frequencyScore);
    parcel.writeFloat(this.recencyScore);
    parcel.writeFloat(this.replyScore);
    parcel.writeLong(this.expiry);
    parcel.writeLong(this.readTime);
    parcel.writeLong(this.repliedTime);
    parcel.writeLong(this.flaggedTime);
    parcel.writeLong(this.deletedTime);
    parcel.writeLong(this.lastViewTime);
    parcel.writeLong(this.lastSeenTime);
    parcel.writeLong(this.createdTime);
    parcel.writeLong(this.modifiedTime);
    // overallScore is written after all the times, not next to the other scores, and the
    // constructor reads it at that same point.
    parcel.writeFloat(this.overallScore);
    // read and replied go out as raw bytes; isRead and isReplied turn them back into booleans on
    // the receiving side.
    parcel.writeByte(this.read);
    parcel.writeByte(this.replied);
  }
  
  /**
   * Ordinals follow the declaration order, from READ as 0 to NONE as 4.
   */
  public static enum MessageState
  {
    READ,  REPLIED,  FLAGGED,  DELETED,  NONE;
  }
}
