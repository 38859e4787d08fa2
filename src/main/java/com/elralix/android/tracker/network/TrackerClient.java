/*
 * Keeps one TCP connection to the tracking server. connect resolves and connects on a background
 * thread, the Netty channel callbacks record the open channel and report state through Listener,
 * and send writes through that channel. Incoming bytes are split into frames by their 4-byte
 * length prefix and decoded by ElralixPacketDecoder. They then reach messageReceived, which
 * executes each packet with the shared PacketContext. The channel field is the only state shared
 * between the caller's threads and the I/O thread.
 */
package com.elralix.android.tracker.network;

import app.Logger;
import app.sync.PacketContext;

import com.elralix.android.tracker.network.packets.ElralixPacketDecoder;
import com.elralix.android.tracker.network.packets.IncomingPacket;
import com.elralix.android.tracker.network.packets.OutgoingPacket;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP connection to the tracking server. Each packet travels in one frame with a 4-byte
 * big-endian length before it; decoded packets are executed with the service's PacketContext.
 */
public class TrackerClient extends SimpleChannelUpstreamHandler {

    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * 64 MiB; the frame decoder rejects a frame that announces a greater length.
     */
    private static final int MAX_FRAME_LENGTH = 64 * 1024 * 1024;

    private final PacketContext context;
    private final Listener listener;
    private final ClientBootstrap bootstrap;
    /** Host lookup is network work, kept off the caller's (main) thread. */
    private final ExecutorService connector = Executors.newSingleThreadExecutor();
    /**
     * Set on the I/O thread when a connection opens and cleared when it closes; volatile so
     * callers on other threads see the change, and each method reads it once into a local.
     */
    private volatile Channel channel;

    public TrackerClient(PacketContext context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // One boss thread and one worker thread, so every channel callback, packet execution
        // included, runs on a single thread.
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool(), 1, 1));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setOption("connectTimeoutMillis", 15000);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                // Offset 0, a 4-byte length field, no adjustment, and the 4 length bytes stripped,
                // so the packet decoder gets only the body; on writes the prepender adds the same
                // 4-byte length.
                return Channels.pipeline(
                        new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4),
                        new LengthFieldPrepender(4),
                        new ElralixPacketDecoder(),
                        TrackerClient.this);
            }
        });
    }

    /**
     * Starts connecting; the listener hears onConnected, or onDisconnected when it fails.
     */
    public void connect(final String host, final int port) {
        Logger.debug("Connecting to %s:%d", host, port);
        // The InetSocketAddress constructor resolves the host name, which is why this runs on the
        // connector thread.
        connector.execute(new Runnable() {
            @Override
            public void run() {
                bootstrap.connect(new InetSocketAddress(host, port)).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) {
                        // Only failure is handled here; success is reported by channelConnected.
                        if (!future.isSuccess()) {
                            Logger.warn("Connection failed: " + future.getCause());
                            listener.onDisconnected();
                        }
                    }
                });
            }
        });
    }

    public boolean isConnected() {
        Channel c = channel;
        return c != null && c.isConnected();
    }

    /**
     * Writes one packet; null when there is no connection.
     */
    public ChannelFuture send(OutgoingPacket packet) {
        Channel c = channel;
        if (c == null || !c.isConnected()) {
            return null;
        }
        // The prepender puts the length before these bytes on their way out; the returned future
        // tells when the write has finished.
        return c.write(packet.write());
    }

    public void close() {
        Channel c = channel;
        if (c != null) {
            // Waits at most 5 seconds; channelClosed then clears the field and notifies the
            // listener.
            c.close().awaitUninterruptibly(5000);
        }
    }

    /**
     * Closes the connection and stops the I/O threads; the client is not used afterwards.
     */
    public void release() {
        // shutdownNow drops a connect task that has not started yet; releasing the bootstrap last
        // stops the executors given to the channel factory.
        connector.shutdownNow();
        close();
        bootstrap.releaseExternalResources();
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
        channel = e.getChannel();
        Logger.debug("Connected to " + channel.getRemoteAddress());
        listener.onConnected();
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
        // A failed connect also closes its channel; that case is reported by connect's listener.
        if (channel == e.getChannel()) {
            channel = null;
            Logger.debug("Disconnected");
            listener.onDisconnected();
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        // ElralixPacketDecoder sits before this handler in the pipeline, so every message arriving
        // here is expected to be an IncomingPacket.
        IncomingPacket packet = (IncomingPacket) e.getMessage();
        Logger.debug("Received " + packet);
        // Errors from a packet are logged here instead of reaching exceptionCaught, which would
        // close the connection.
        try {
            packet.execute(context);
        } catch (Exception ex) {
            Logger.error("Failed to handle " + packet, ex);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        Logger.error("Connection error", e.getCause());
        // Closing leads to channelClosed, which reports onDisconnected when this was the current
        // channel.
        e.getChannel().close();
    }
}
