// Stand-in for the tracking server (not available): a small in-process server on 127.0.0.1 that
// speaks the tracker's binary protocol (one frame per packet, a 4-byte big-endian length first),
// answers as the protocol implies, records and prints what it receives, lets its caller push
// packets, and takes multipart file uploads on its own small HTTP port.
package com.elralix.android.tracker.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Start with {@link #start()}, point the app's settings {@code server}/{@code port} at
 * {@link #getHost()}/{@link #getPort()}, set the data API answers are built from, push packets with
 * the {@code push*} methods, read what arrived with the {@code get*} methods, {@link #stop()} at the end.
 */
public class TrackerServerStub {

    public static final String HOST = "127.0.0.1";

    /** JSON packet sub-types. */
    public static final int JSON_STATUS_INFO_BUNDLE = 1;
    public static final int JSON_TASK_CHANGED = 2;
    public static final int JSON_PAAS_FEATURES = 3;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    // Packet types, client to server
    private static final int INIT = 0;
    private static final int RECORDS = 1;
    private static final int STATUS = 2;
    private static final int SEND_MESSAGE = 4;
    private static final int RECEIVE_CONFIRM = 7;
    private static final int API_CALL = 11;

    // Packet types, server to client
    private static final int STATUS_REQUEST = 2;
    private static final int CONTROLS = 3;
    private static final int SEND_CONFIRM = 5;
    private static final int RECEIVE_MESSAGES = 6;
    private static final int SERVER_TIME = 8;
    private static final int INIT_RESULT = 9;
    private static final int JSON = 10;
    private static final int API_RESPONSE = 12;
    private static final int HUGE_JSON = 13;

    // What arrived

    public static class Init {
        public long deviceId;
        public int blockTag;
        public byte[] userData;
        public int clientType;
        public long oldDeviceId;

        @Override
        public String toString() {
            return "Init{deviceId=" + deviceId + ", blockTag=" + blockTag + ", userData=" + userData.length
                    + " bytes, clientType=" + clientType + ", oldDeviceId=" + oldDeviceId + "}";
        }
    }

    public static class Record {
        public long deviceId;
        public float lon;
        public float lat;
        public int speed;
        public int heading;
        public int satellites;
        public int eventId;
        public long time;
        public int inputStatus;
        public int locationSource;
        public int locationRadius;
        public int extTag;
        /** Null when the point carried no extra data. */
        public String extData;

        @Override
        public String toString() {
            return "Record{deviceId=" + deviceId + ", lat=" + lat + ", lon=" + lon + ", speed=" + speed
                    + ", heading=" + heading + ", satellites=" + satellites + ", eventId=" + eventId
                    + ", time=" + time + ", inputStatus=" + inputStatus + ", locationSource=" + locationSource
                    + ", locationRadius=" + locationRadius + ", extData=" + extData + "}";
        }
    }

    public static class Status {
        public float battery;
        public int signal;
        public boolean roaming;
        public String operatorName;

        @Override
        public String toString() {
            return "Status{battery=" + battery + ", signal=" + signal + ", roaming=" + roaming
                    + ", operatorName='" + operatorName + "'}";
        }
    }

    /** A chat message sent by the app. */
    public static class Message {
        public long date;
        public String text;

        @Override
        public String toString() {
            return "Message{date=" + date + ", text='" + text + "'}";
        }
    }

    public static class ApiRequest {
        public String path;
        public int requestId;
        public int encoding;
        public String json;
        /** The code the stand-in answered with. */
        public int responseCode;

        @Override
        public String toString() {
            return "ApiRequest{path='" + path + "', requestId=" + requestId + ", json=" + json
                    + ", responseCode=" + responseCode + "}";
        }
    }

    public static class Upload {
        public String path;
        public Map<String, String> fields = new LinkedHashMap<>();
        public String fileFieldName;
        public String fileName;
        public String contentType;
        public byte[] bytes;
        public int responseCode;

        @Override
        public String toString() {
            return "Upload{path='" + path + "', fields=" + fields + ", fileFieldName='" + fileFieldName
                    + "', fileName='" + fileName + "', contentType='" + contentType + "', bytes="
                    + (bytes == null ? 0 : bytes.length) + ", responseCode=" + responseCode + "}";
        }
    }

    /** A message the stand-in sends to the app. */
    public static class ChatLine {
        public final int id;
        public final long time;
        public final String text;

        public ChatLine(int id, long time, String text) {
            this.id = id;
            this.time = time;
            this.text = text;
        }
    }

    /** Builds a controls blob: records of length (payload + 1), kind, payload. */
    public static class Controls {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /** Kind 1: a push button sending {@code eventCode}. */
        public Controls button(int eventCode, String title) {
            ByteBuffer payload = ByteBuffer.allocate(3 + utf8(title).length);
            payload.put((byte) eventCode);
            putString(payload, title);
            return record(1, payload.array());
        }

        /** Kind 2: a toggle with its event code as the value. */
        public Controls toggle(int value, String title) {
            ByteBuffer payload = ByteBuffer.allocate(4 + utf8(title).length);
            payload.putShort((short) value);
            putString(payload, title);
            return record(2, payload.array());
        }

        /** Kind 3 (chat) or 4 (status): a feature marker without payload. */
        public Controls feature(int kind) {
            return record(kind, new byte[0]);
        }

        public Controls record(int kind, byte[] payload) {
            out.write(payload.length + 1);
            out.write(kind);
            out.write(payload, 0, payload.length);
            return this;
        }

        public byte[] build() {
            return out.toByteArray();
        }
    }

    private final ServerSocket serverSocket;
    private final HttpServer httpServer;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private final AtomicInteger fileIds = new AtomicInteger();
    private final AtomicInteger receiveConfirms = new AtomicInteger();
    private volatile boolean stopped;

    private final List<Init> inits = new CopyOnWriteArrayList<>();
    private final List<Record> records = new CopyOnWriteArrayList<>();
    private final List<Status> statuses = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final List<ApiRequest> apiRequests = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    // Settings the answers are built from
    private volatile Long serverTime;
    private volatile String tasksJson = "[]";
    private volatile String formsJson = "[]";
    private volatile String filesJson = "{}";
    private volatile String privacyPolicyLink = "";
    private volatile String tos = "";
    private volatile String serviceConfigJson;
    private volatile int uploadResponseCode = 200;
    private volatile CountDownLatch uploadHold;
    private final Map<String, Integer> apiErrorCodes = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Map<String, String> apiErrorDescriptions = Collections.synchronizedMap(new HashMap<String, String>());

    private TrackerServerStub(int port, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName(HOST);
        serverSocket = new ServerSocket(port, 50, loopback);
        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpServer.createContext("/upload/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleUpload(exchange);
            }
        });
        httpServer.createContext("/migration", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = serviceConfigJson;
                byte[] answer = utf8(json != null ? json : "");
                exchange.sendResponseHeaders(json != null ? 200 : 404, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        httpServer.setExecutor(executor);
    }

    /** Starts on free ports. */
    public static TrackerServerStub start() throws IOException {
        return start(0, 0);
    }

    /** Starts on the given ports (0 = any free port). */
    public static TrackerServerStub start(int port, int httpPort) throws IOException {
        final TrackerServerStub server = new TrackerServerStub(port, httpPort);
        server.httpServer.start();
        server.executor.execute(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        });
        server.print("listening on " + HOST + ":" + server.getPort() + ", uploads on port " + server.getHttpPort());
        return server;
    }

    public String getHost() {
        return HOST;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int getHttpPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        stopped = true;
        releaseUploads();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        disconnectClients();
        httpServer.stop(0);
        executor.shutdownNow();
        print("stopped");
    }

    /** Closes every client connection (the app then reconnects while tracking is on). */
    public void disconnectClients() {
        for (Session session : sessions)
            session.close();
    }

    // Settings

    /** SERVER_TIME answered to each init, in epoch seconds; null (default) = the current time. */
    public void setServerTime(Long epochSeconds) {
        serverTime = epochSeconds;
    }

    /** What task/list answers: JSON arrays of tasks and forms and a JSON object of files per form id. */
    public void setTasks(String tasksJsonArray, String formsJsonArray, String filesJsonObject) {
        tasksJson = tasksJsonArray != null ? tasksJsonArray : "[]";
        formsJson = formsJsonArray != null ? formsJsonArray : "[]";
        filesJson = filesJsonObject != null ? filesJsonObject : "{}";
    }

    /** What the service-config ("migration") URL {@link #getMigrationUrl()} answers; null answers 404. */
    public void setServiceConfig(String json) {
        this.serviceConfigJson = json;
    }

    public String getMigrationUrl() {
        return "http://" + HOST + ":" + getHttpPort() + "/migration";
    }

    /** What dealer/get_ui_config answers. */
    public void setUiConfig(String privacyPolicyLink, String tos) {
        this.privacyPolicyLink = privacyPolicyLink;
        this.tos = tos;
    }

    /** Answers calls to {@code path} with an error {code, description}; code 0 clears it. */
    public void setApiError(String path, int code, String description) {
        if (code == 0) {
            apiErrorCodes.remove(path);
            apiErrorDescriptions.remove(path);
        } else {
            apiErrorCodes.put(path, code);
            apiErrorDescriptions.put(path, description);
        }
    }

    /** HTTP status the upload port answers with (default 200; e.g. 500 to refuse). */
    public void setUploadResponseCode(int code) {
        uploadResponseCode = code;
    }

    /** Uploads wait for their answer, once received, until {@link #releaseUploads()}. */
    public void holdUploads() {
        uploadHold = new CountDownLatch(1);
    }

    public void releaseUploads() {
        CountDownLatch hold = uploadHold;
        uploadHold = null;
        if (hold != null)
            hold.countDown();
    }

    // Pushes to every connected client

    public void pushMessages(ChatLine... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(RECEIVE_MESSAGES);
            out.writeByte(lines.length);
            for (ChatLine line : lines) {
                out.writeInt(line.id);
                out.writeLong(line.time);
                writeString(out, line.text);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pushRaw(bytes.toByteArray());
    }

    public void pushControls(byte[] blob) {
        byte[] packet = new byte[blob.length + 1];
        packet[0] = CONTROLS;
        System.arraycopy(blob, 0, packet, 1, blob.length);
        pushRaw(packet);
    }

    public void requestStatus() {
        pushRaw(new byte[]{STATUS_REQUEST});
    }

    public void pushServerTime(long epochSeconds) {
        pushRaw(ByteBuffer.allocate(9).put((byte) SERVER_TIME).putLong(epochSeconds).array());
    }

    /** A JSON packet; one longer than 0xFFFF bytes goes as HUGE_JSON. */
    public void pushJson(int subtype, String json) {
        byte[] data = utf8(json);
        if (data.length > 0xFFFF) {
            pushHugeJson(subtype, json);
            return;
        }
        pushRaw(ByteBuffer.allocate(5 + data.length).put((byte) JSON).putShort((short) subtype)
                .putShort((short) data.length).put(data).array());
    }

    public void pushHugeJson(int subtype, String json) {
        byte[] data = utf8(json);
        pushRaw(ByteBuffer.allocate(7 + data.length).put((byte) HUGE_JSON).putShort((short) subtype)
                .putInt(data.length).put(data).array());
    }

    public void pushStatusInfoBundle(String json) {
        pushJson(JSON_STATUS_INFO_BUNDLE, json);
    }

    public void pushTaskChanged(String json) {
        pushJson(JSON_TASK_CHANGED, json);
    }

    public void pushPaasFeatures(boolean premiumGis) {
        pushJson(JSON_PAAS_FEATURES, "{\"premium_gis\":" + premiumGis + "}");
    }

    /** Sends one packet (type byte first) in a frame to every connected client. */
    public void pushRaw(byte[] packet) {
        print("push type " + (packet[0] & 0xFF) + ", " + packet.length + " bytes to " + sessions.size() + " client(s)");
        for (Session session : sessions)
            session.send(packet);
    }

    // What arrived (copies)

    public List<Init> getInits() {
        return new ArrayList<>(inits);
    }

    public List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    public List<Status> getStatuses() {
        return new ArrayList<>(statuses);
    }

    public List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    public int getReceiveConfirmCount() {
        return receiveConfirms.get();
    }

    public List<ApiRequest> getApiRequests() {
        return new ArrayList<>(apiRequests);
    }

    public List<ApiRequest> getApiRequests(String path) {
        List<ApiRequest> list = new ArrayList<>();
        for (ApiRequest request : apiRequests)
            if (request.path.equals(path))
                list.add(request);
        return list;
    }

    public List<Upload> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** Every line printed, in order. */
    public List<String> getLog() {
        return new ArrayList<>(log);
    }

    public boolean isClientConnected() {
        return !sessions.isEmpty();
    }


    // Connections

    private void acceptLoop() {
        while (!stopped) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            final Session session = new Session(socket);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    session.serve();
                }
            });
        }
    }

    private class Session {
        private final Socket socket;
        private DataOutputStream out;

        Session(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                sessions.add(this);
                print("client connected from " + socket.getRemoteSocketAddress());
                while (true) {
                    int length = in.readInt();
                    byte[] frame = new byte[length];
                    in.readFully(frame);
                    try {
                        handle(this, ByteBuffer.wrap(frame));
                    } catch (RuntimeException e) {
                        print("could not decode frame " + hex(frame) + ": " + e);
                    }
                }
            } catch (EOFException e) {
                // closed by the client
            } catch (IOException e) {
                if (!stopped && !socket.isClosed())
                    print("connection error: " + e);
            } finally {
                sessions.remove(this);
                close();
                print("client disconnected");
            }
        }

        synchronized void send(byte[] packet) {
            if (out == null)
                return;
            try {
                out.writeInt(packet.length);
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                print("send failed: " + e);
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Session session, ByteBuffer buf) {
        int type = buf.get() & 0xFF;
        switch (type) {
            case INIT: {
                Init init = new Init();
                init.deviceId = buf.getLong();
                init.blockTag = buf.get() & 0xFF;
                init.userData = new byte[buf.getShort() & 0xFFFF];
                buf.get(init.userData);
                init.clientType = buf.get() & 0xFF;
                init.oldDeviceId = buf.getLong();
                inits.add(init);
                print("received " + init);
                // 0: the device is recognised.
                session.send(new byte[]{INIT_RESULT, 0});
                Long time = serverTime;
                session.send(ByteBuffer.allocate(9).put((byte) SERVER_TIME)
                        .putLong(time != null ? time : System.currentTimeMillis() / 1000).array());
                break;
            }
            case RECORDS: {
                long deviceId = buf.getLong();
                int count = buf.get() & 0xFF;
                for (int i = 0; i < count; i++) {
                    Record record = new Record();
                    record.deviceId = deviceId;
                    record.lon = buf.getFloat();
                    record.lat = buf.getFloat();
                    record.speed = buf.getShort();
                    record.heading = buf.getShort();
                    record.satellites = buf.get() & 0xFF;
                    record.eventId = buf.getShort();
                    record.time = buf.getLong();
                    record.inputStatus = buf.getShort();
                    record.locationSource = buf.get() & 0xFF;
                    record.locationRadius = buf.getShort();
                    record.extTag = buf.get() & 0xFF;
                    byte[] ext = readLongBytes(buf);
                    record.extData = ext.length == 0 ? null : new String(ext, UTF8);
                    records.add(record);
                    print("received " + record);
                }
                break;
            }
            case STATUS: {
                Status status = new Status();
                status.battery = buf.getFloat();
                status.signal = buf.get() & 0xFF;
                status.roaming = buf.get() != 0;
                status.operatorName = readString(buf);
                statuses.add(status);
                print("received " + status);
                break;
            }
            case SEND_MESSAGE: {
                Message message = new Message();
                message.date = buf.getLong();
                message.text = new String(readLongBytes(buf), UTF8);
                messages.add(message);
                print("received " + message);
                session.send(new byte[]{SEND_CONFIRM});
                break;
            }
            case RECEIVE_CONFIRM:
                receiveConfirms.incrementAndGet();
                print("received receive confirm");
                break;
            case API_CALL: {
                ApiRequest request = new ApiRequest();
                request.path = new String(readLongBytes(buf), UTF8);
                request.requestId = buf.getInt();
                request.encoding = buf.get() & 0xFF;
                request.json = readString(buf);
                answerApiCall(session, request);
                apiRequests.add(request);
                print("received " + request);
                break;
            }
            default:
                print("received unknown packet type " + type + ": " + hex(buf.array()));
        }
    }

    private void answerApiCall(Session session, ApiRequest request) {
        int code = 200;
        String body;
        Integer error = apiErrorCodes.get(request.path);
        if (error != null) {
            code = error;
            body = errorBody(code, apiErrorDescriptions.get(request.path));
        } else if (request.path.equals("task/list")) {
            body = "{\"tasks\":" + tasksInPeriod(request.json) + ",\"forms\":" + formsJson + ",\"files\":" + filesJson
                    + ",\"sync_date\":\"" + isoDate(System.currentTimeMillis()) + "\"}";
        } else if (request.path.equals("task/form/file/create")) {
            body = fileCreateBody(request.json);
        } else if (request.path.equals("dealer/get_ui_config")) {
            Map<String, Object> settings = new LinkedHashMap<>();
            settings.put("privacy_policy_link", privacyPolicyLink);
            settings.put("tos", tos);
            body = toJson(Collections.<String, Object>singletonMap("settings", settings));
        } else {
            code = 404;
            body = errorBody(code, "Unknown action " + request.path);
        }
        request.responseCode = code;

        byte[] path = utf8(request.path);
        byte[] data = utf8(body);
        ByteBuffer packet = ByteBuffer.allocate(1 + 2 + path.length + 4 + 2 + 1 + 4 + data.length);
        packet.put((byte) API_RESPONSE).putShort((short) path.length).put(path).putInt(request.requestId)
                .putShort((short) code).put((byte) 0).putInt(data.length).put(data);
        session.send(packet.array());
    }

    /** The tasks whose from..to overlaps the request's from..to, as the server answers task/list. */
    private String tasksInPeriod(String requestJson) {
        try {
            Map<?, ?> call = mapper.readValue(requestJson, Map.class);
            long from = millis(call.get("from"));
            long to = millis(call.get("to"));
            List<Object> tasks = new ArrayList<>();
            for (Object task : mapper.readValue(tasksJson, List.class)) {
                Map<?, ?> period = (Map<?, ?>) task;
                if (millis(period.get("from")) < to && millis(period.get("to")) > from)
                    tasks.add(task);
            }
            return mapper.writeValueAsString(tasks);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An ISO date-time in epoch ms; a year past 9999 (an open period end) is read with its sign. */
    private static long millis(Object isoDateTime) {
        String text = String.valueOf(isoDateTime);
        return OffsetDateTime.parse(text.indexOf('-') > 4 ? "+" + text : text).toInstant().toEpochMilli();
    }

    /** Credentials for an upload to this stand-in's HTTP port. */
    private String fileCreateBody(String requestJson) {
        Map<?, ?> call;
        try {
            call = mapper.readValue(requestJson, Map.class);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        int fileId = fileIds.incrementAndGet();
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("task_id", String.valueOf(call.get("task_id")));
        fields.put("field_id", String.valueOf(call.get("field_id")));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("file_id", fileId);
        body.put("url", "http://" + HOST + ":" + getHttpPort() + "/upload/" + fileId);
        body.put("expires", isoDate(System.currentTimeMillis() + 3_600_000L));
        body.put("file_field_name", "file");
        body.put("fields", fields);
        return toJson(body);
    }

    private String errorBody(int code, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("description", description);
        return toJson(body);
    }

    // Uploads

    private void handleUpload(HttpExchange exchange) throws IOException {
        Upload upload = new Upload();
        upload.path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt >= 0) {
            String boundary = contentType.substring(boundaryAt + "boundary=".length()).replace("\"", "");
            int semicolon = boundary.indexOf(';');
            if (semicolon >= 0)
                boundary = boundary.substring(0, semicolon);
            parseMultipart(body, boundary.trim(), upload);
        } else {
            upload.bytes = body;
        }
        upload.responseCode = uploadResponseCode;
        uploads.add(upload);
        print("received " + upload);

        CountDownLatch hold = uploadHold;
        try {
            if (hold != null)
                hold.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] answer = utf8(upload.responseCode == 200 ? "OK" : "Refused");
        exchange.sendResponseHeaders(upload.responseCode, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static void parseMultipart(byte[] body, String boundary, Upload upload) {
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0)
                break;
            String headers = new String(body, start, headersEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                upload.fileFieldName = name;
                upload.fileName = fileName;
                upload.bytes = content;
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase(Locale.US).startsWith("content-type:"))
                        upload.contentType = line.substring("content-type:".length()).trim();
            } else if (name != null) {
                upload.fields.put(name, new String(content, UTF8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + param + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0)
            return null;
        int from = at + key.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // Encoding helpers

    /** A u16 length (0xFFFF then an i32 length for long ones) and the bytes. */
    private static byte[] readLongBytes(ByteBuffer buf) {
        int length = buf.getShort() & 0xFFFF;
        if (length == 0xFFFF)
            length = buf.getInt();
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return bytes;
    }

    private static String readString(ByteBuffer buf) {
        byte[] bytes = new byte[buf.getShort() & 0xFFFF];
        buf.get(bytes);
        return new String(bytes, UTF8);
    }

    private static void putString(ByteBuffer buf, String s) {
        byte[] bytes = utf8(s);
        buf.putShort((short) bytes.length);
        buf.put(bytes);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = utf8(s);
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(UTF8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0)
            out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String isoDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }

    private void print(String line) {
        log.add(line);
        System.out.println("[TrackerServerStub] " + line);
    }
}
