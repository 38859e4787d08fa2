/*
 * Carries an API call's identity, status code and body stream from the decoder, then parses the
 * body into a response class chosen by status code and call path. Successful parses go to the
 * service's API client; unmatched paths are logged. The body stream reads directly from the frame
 * buffer, bounded by the decoder to the body length.
 */
package com.elralix.android.tracker.network.packets.in;

import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import app.sync.AppUtils;
import app.sync.JsonMappers;
import app.Logger;
import app.sync.PacketContext;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.ApiErrorResponse;
import com.elralix.android.tracker.api.ResponseHandler;
import com.elralix.android.tracker.api.CallInfo;
import com.elralix.android.tracker.api.call.config.ConfigResponse;
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateResponse;
import com.elralix.android.tracker.api.call.task.TaskListResponse;
import com.elralix.android.tracker.network.packets.IncomingPacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ApiResponsePacket implements IncomingPacket {

  /**
   * Maps call paths to the handler class used for a 200 response; paths missing here produce no
   * handler.
   */
  @SuppressWarnings("unchecked")
  private static final Map<String, Class<? extends ResponseHandler>> responses =
      AppUtils.mapOf(
          "task/list", TaskListResponse.class,
          "task/form/file/create", TaskFormFileCreateResponse.class,
          "dealer/get_ui_config", ConfigResponse.class
      );

  public final int code;

  /**
   * Reads straight from the network buffer and is consumed once, by decodeResponse.
   */
  public final InputStream body;

  public final CallInfo call;

  public ApiResponsePacket(CallInfo call, int code, InputStream body) {
    this.code = code;
    this.body = body;
    this.call = call;
  }

  @Override
  public void execute(PacketContext context) {
    // Stays null when parsing throws, which lands in the warning branch below.
    ResponseHandler<?> apiResponse = null;
    try {
      apiResponse = decodeResponse(call, code, body);
      Logger.debug("Received response: %s", apiResponse);
    } catch (IOException e) {
      Logger.error(e);
    }

    if (apiResponse != null) {
      TrackingService svc = context.getService();
      if (svc == null) {
        // Without a service the parsed response is discarded.
        return;
      }

      svc.getApiClient().handleResponse(apiResponse, call, context);
    } else {
      Logger.warn("Unknown response class for " + call);
    }
  }

  @Override
  public String toString() {
    return "ApiResponsePacket{" +
           "code=" + code +
           ", body='" + body + '\'' +
           ", call=" + call +
           '}';
  }

  @SuppressWarnings("unchecked")
  public static ResponseHandler<?> decodeResponse(CallInfo call, int code, InputStream body)
      throws IOException {
    Class<? extends ResponseHandler> clazz;
    // Any code other than 200 (OK) is parsed as ApiErrorResponse whatever the path; only matching
    // codes consult the map.
    if (code != HttpResponseStatus.OK.getCode()) {
      clazz = ApiErrorResponse.class;
    } else {
      clazz = responses.get(call.getPath());
    }

    if (clazz == null) {
      // No handler for this api call
      return null;
    }

    // The Jackson mapper reads the whole stream into the chosen class; an error response is parsed
    // the same way with ApiErrorResponse.
    return JsonMappers.mapper.readValue(body, clazz);
  }
}
