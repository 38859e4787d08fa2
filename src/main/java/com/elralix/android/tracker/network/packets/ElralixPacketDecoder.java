/*
 * Turns each incoming Netty frame into a packet object whose class is picked by the frame's first
 * byte, reading the fields that follow in big-endian order. String fields use an unsigned 16-bit
 * length prefix followed by UTF-8 bytes. JSON frames carry a 16-bit sub-type and a length; the
 * body is mapped with the shared Jackson mapper onto the class chosen for that sub-type. API
 * responses are handed on as a stream over the body bytes, not parsed here. Unknown frame types
 * and unknown JSON sub-types yield null.
 */
package com.elralix.android.tracker.network.packets;

import app.Logger;
import app.sync.JsonMappers;

import com.elralix.android.tracker.api.CallInfo;
import com.elralix.android.tracker.chat.ChatMessage;
import com.elralix.android.tracker.network.packets.in.ApiResponsePacket;
import com.elralix.android.tracker.network.packets.in.ControlsPacket;
import com.elralix.android.tracker.network.packets.in.InitResult;
import com.elralix.android.tracker.network.packets.in.ReceiveMessages;
import com.elralix.android.tracker.network.packets.in.SendConfirm;
import com.elralix.android.tracker.network.packets.in.ServerTimePacket;
import com.elralix.android.tracker.network.packets.in.StatusRequest;
import com.elralix.android.tracker.network.packets.in.json.FormSubmissionResult;
import com.elralix.android.tracker.network.packets.in.json.PaasFeaturesTypeIdPacket;
import com.elralix.android.tracker.network.packets.in.json.StatusInfoBundlePacket;
import com.elralix.android.tracker.network.packets.in.json.TaskChangedPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

public class ElralixPacketDecoder extends OneToOneDecoder {

  /**
   * Values of the first byte of a frame; only some of them are matched in decode below.
   */
  public static final byte INIT_PACKET = 0;

  public static final byte RECORDS_PACKET = 1;

  public static final byte STATUS_REQUEST_RESPONSE = 2;

  private static final byte CONTROLS_PACKET = 3;

  public static final byte SEND_MESSAGE = 4;

  private static final byte SEND_CONFIRM = 5;

  private static final byte RECEIVE_MESSAGES = 6;

  public static final byte RECEIVE_CONFIRM = 7;

  private static final byte SERVER_TIME_PACKET = 8;

  private static final byte INIT_RESULT = 9;

  private static final byte JSON_PACKET = 10;

  public static final byte API_CALL = 11;

  private static final byte API_RESPONSE = 12;

  private static final byte HUGE_JSON_PACKET = 13;

  /**
   * Sub-type numbers inside JSON and HUGE_JSON frames, not frame types.
   */
  private static final int STATUS_INFO_BUNDLE_JSON = 1;

  private static final int TASK_CHANGED_JSON = 2;

  private static final int PAAS_FEATURES_TYPE_ID_JSON = 3;

  private static final int FORM_SUBMISSION_RESULT = 4;

  @Override
  protected Object decode(ChannelHandlerContext ctx, Channel channel, Object data)
      throws Exception {
    ChannelBuffer buf = (ChannelBuffer) data;

    // The type byte is consumed first, so every branch reads from the byte right after it.
    final byte type = buf.readByte();

    switch (type) {
    case CONTROLS_PACKET:
      // A controls frame has no length field; everything left in the frame is its payload.
      int dataLen = buf.readableBytes();
      byte[] bytes = new byte[dataLen];
      buf.readBytes(bytes);
      return new ControlsPacket(bytes);
    case STATUS_REQUEST_RESPONSE:
      return new StatusRequest();
    case SEND_CONFIRM:
      return new SendConfirm();
    case RECEIVE_MESSAGES:
      // The count is one unsigned byte, so a single frame carries 0 to 255 messages, each laid out
      // as a 4-byte id, an 8-byte time and a length-prefixed string.
      short count = buf.readUnsignedByte();
      LinkedList<ChatMessage> messageList = new LinkedList<>();
      for (int i = 0; i < count; i++) {
        int id = buf.readInt();
        long time = buf.readLong();
        String text = readString(buf);
        ChatMessage message = new ChatMessage(id, time, text, ChatMessage.MessageType.INCOMING);
        messageList.add(message);
      }
      return new ReceiveMessages(messageList);
    case SERVER_TIME_PACKET:
      long epochTime = buf.readLong();
      return new ServerTimePacket(epochTime);
    case INIT_RESULT:
      // The flag is true for any byte other than 1; for example 0 gives true and 1 gives false.
      return new InitResult(buf.readUnsignedByte() != 1);
    case JSON_PACKET:
      return parseJsonPacket(buf, false);
    case API_RESPONSE:
      // Java evaluates arguments left to right, so the string is read before the int, matching
      // their order on the wire.
      CallInfo call = new CallInfo(readString(buf), buf.readInt());
      int code = buf.readShort();
      // One byte between the status code and the body length is skipped.
      buf.skipBytes(1);
      int bodyLen = buf.readInt();
      buf.markReaderIndex();
      int pos = buf.readerIndex();
      // Moving the writer index to the end of the body bounds the stream below, so readers see
      // exactly bodyLen bytes.
      buf.writerIndex(pos + bodyLen);
      return new ApiResponsePacket(call, code, new ChannelBufferInputStream(buf));
    case HUGE_JSON_PACKET:
      return parseJsonPacket(buf, true);
    default:
      Logger.warn(
          "Got unknown message with type = " + type + ", data: " + ChannelBuffers
              .hexDump(buf));
      // Netty's OneToOneDecoder does not pass a null result upstream, so the frame is dropped
      // after the warning.
      return null;
    }
  }

  /**
   * intLength picks the wider length field used by HUGE_JSON_PACKET; the sub-type is
   * read the same way in both.
   */
  private static Object parseJsonPacket(ChannelBuffer buf,
                                        boolean intLength)
      throws IOException {
    int packetType = buf.readUnsignedShort();

    // The normal form allows bodies up to 65535 bytes; the huge form uses a signed 4-byte length.
    int dataLen = intLength ? buf.readInt() : buf.readUnsignedShort();

    buf.markReaderIndex();
    int pos = buf.readerIndex();
    // Limits the buffer to the JSON body, so the parser cannot read past it.
    buf.writerIndex(pos + dataLen);

    Logger.debug("Got json packet type %d, size=%d ", packetType, dataLen);

    Class<?> cls;

    switch (packetType) {
    case STATUS_INFO_BUNDLE_JSON:
      cls = StatusInfoBundlePacket.class;
      break;
    case TASK_CHANGED_JSON:
      cls = TaskChangedPacket.class;
      break;
    case PAAS_FEATURES_TYPE_ID_JSON:
      cls = PaasFeaturesTypeIdPacket.class;
      break;
    case FORM_SUBMISSION_RESULT:
      cls = FormSubmissionResult.class;
      break;
    default:
      cls = null;
    }

    if (cls != null) {
      return JsonMappers.mapper.readValue((InputStream) new ChannelBufferInputStream(buf), cls);
    }

    // Unknown sub-types are only logged by the debug line above and give null.
    return null;
  }


  private static String readString(ChannelBuffer buf) {
    // The length is unsigned, so strings span 0 to 65535 bytes.
    int len = buf.readUnsignedShort();
    byte[] dst = new byte[len];
    buf.readBytes(dst);
    String s = "";

    try {
      // UTF-8 is a charset every Java platform must support, so the catch branch is not expected
      // to run.
      s = new String(dst, 0, len, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return s;
  }
}
