/*
 * Static helpers and constants for writing fields to an outgoing buffer, plus the protocol version
 * number and event codes.
 */
package com.elralix.android.tracker.network.packets;

import org.jboss.netty.buffer.ChannelBuffer;
import app.sync.JsonMappers;

import com.fasterxml.jackson.core.JsonProcessingException;

public class ElralixProtocol {

  public static final int PROTOCOL_VERSION = 10;

  private ElralixProtocol() {
  }

  public static void writeLongString(ChannelBuffer buf, String str) {
    // Encodes with the platform default charset before writing the length-prefixed bytes.
    writeLongByteArrayCompat(buf, str.getBytes());
  }

  private static void writeLongByteArrayCompat(ChannelBuffer buf, byte[] arr) {
    // Lengths up to 0xfffe fit in the short; 0xffff is reserved as a marker, so 70000 bytes are
    // written as 0xffff followed by the int 70000.
    if (arr.length <= 0xfffe) {
      buf.writeShort(arr.length);
    } else {
      buf.writeShort(0xffff);
      buf.writeInt(arr.length);
    }
    buf.writeBytes(arr);
  }

  public static void writeJson(ChannelBuffer buf, Object obj) {
    try {
      byte[] data = JsonMappers.mapper.writeValueAsBytes(obj);
      // The length goes into 2 bytes, so JSON over 65535 bytes is rejected rather than truncated.
      if (data.length > 0xffff) {
        throw new IllegalArgumentException("Invalid value length");
      }
      buf.writeShort(data.length);
      buf.writeBytes(data);
    } catch (JsonProcessingException e) {
      throw new RuntimeException(e);
    }
  }

  // Event codes

  public static final int TASK_SUBMISSION = 798;

  public static final int EMPLOYEE_STATUS_CHANGE = 799;

  public static final int SOS = 83;

  public static final int DEVICE_POWER_OFF = 41;

  public static final int DEVICE_POWER_ON = 42;
}
