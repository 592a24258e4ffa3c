/*
 * Sends a byte payload over one reusable TCP socket and reads back a reply framed by an 8-byte
 * header. Each public entry point first swaps the held socket for a new one when it is missing,
 * closed or unconnected. It then connects it to a given server, a debug override, or the address
 * from IPManager, and hands it to sendTcpReq. Connect and send failures go through catchError,
 * which reports to IPManager and closes the socket so the next call dials again. A static counter,
 * shared by every instance, tracks consecutive sends with no usable reply and forces an error
 * report and close on the tenth.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;
import com.ctrip.ubt.mobilev2.common.Error;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TcpConnectorV2 {

    private static final String LOG_TAG = "UBTMobileAgent-" + TcpConnectorV2.class.getSimpleName();
    /**
     * Both timeouts are in milliseconds: 15 s to connect, and 30 s for each blocking read through
     * SO_TIMEOUT.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Caps the reply buffer at 524288 bytes; a declared length above this gets a buffer of this
     * size, and the length check in sendTcpReq then discards the reply.
     */
    private static final int RESPONSE_LENGTH_MAX = 512 * 1024;
    /**
     * Static and unsynchronized, so all instances share it; it resets to 0 on any usable reply,
     * and also after the tenth consecutive failure has been reported.
     */
    private static int sendFailTimes = 0;

    /**
     * These substrings are matched against SocketException messages to pick the reported text.
     */
    private static final String SOCKET_SEND_ERROR_RESET = "Connection reset";//java.net.SocketException: Connection reset
    private static final String SOCKET_SEND_ERROR_BROKEN_PIPE = "Broken pipe";//java.net.SocketException: sendto failed: EPIPE (Broken pipe)
    private static final String SOCKET_SEND_ERROR_RESET_BY_PEER = "Connection reset by peer";//java.net.SocketException: Connection reset by peer

    /**
     * The single socket reused across calls; it is replaced only once it is closed or was never
     * connected.
     */
    private Socket mSocket;


    /**
     * Wrapped in a catch of Throwable so that reporting a failure never throws back into the send
     * or connect path.
     */
    private void catchError(Socket socket, String message, Throwable throwable, String server){

        try {
            // sendTcpReq passes a null server, so send errors take this path and derive
            // "host:port" from the remote address; for an IPv6 peer the server is left empty.
            if (TextUtils.isEmpty(server) && socket != null){
                InetAddress inetAddress = socket.getInetAddress();
                if (inetAddress != null){
                    //IPV4 CONDITION
                    if (!(inetAddress instanceof Inet6Address)) {
                        String hostname = inetAddress.getHostName();
                        if (!TextUtils.isEmpty(hostname)){
                            server = hostname + ":" + socket.getPort();
                        }
                    }else {
                        server = "";
                    }
                }
            }

            Error error = new Error("$.error.socket", message, throwable, server);
            //connect/send error
            IPManager.getInstance().reportError(server, error);
            // Closing here makes the next public call see isClosed() and build a fresh socket.
            close(socket);
            LogCatUtil.e(LOG_TAG, "catch socket Error, message:" + message + "; socketConnect server:" + server);
            if (null != throwable) {
                throwable.printStackTrace();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Null entries are skipped, and an IOException from one close is logged without stopping the
     * others.
     */
    private void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogCatUtil.e(LOG_TAG, e.getClass().getSimpleName() + "关闭失败：" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Dials only when the socket is not alive; an already connected socket returns true with no
     * I/O, and any server argument is then ignored.
     */
    private boolean connect(Socket socket, String server){
        boolean tcpConnect = true;

        if(socket == null || socket.isClosed() || !socket.isConnected()) {
            String connectIP = server;
            if (TextUtils.isEmpty(server)){
                // An empty server means use the debug TCP address if one is set, otherwise the
                // address from IPManager.
                String ip = IPManager.getInstance().getIP();
                connectIP = DebugUtil.getTCPDebugIP();
                if (TextUtils.isEmpty(connectIP)) {
                    connectIP = ip;
                }
            }

            // On failure socketConnect has already reported the error and closed the socket
            // through catchError.
            tcpConnect = socketConnect(socket, connectIP);
            LogCatUtil.i(LOG_TAG, "socket is not alive, so will connect. connectIP is:" + connectIP);
        }else{
            LogCatUtil.i(LOG_TAG, "socket is alive, so use it. socket hash is:" + socket.hashCode());
        }

        return tcpConnect;
    }

    private Socket resetSocketIfNeed(Socket socket){
        Socket returnSocket = socket;

        // A closed java.net.Socket cannot be connected again, so a new unconnected one is created
        // instead.
        if (socket == null || socket.isClosed() || !socket.isConnected()){
            returnSocket = new Socket();
        }

        return returnSocket;
    }
    /**
     * 发送数据并读取响应
     */
    private byte[] sendTcpReq(Socket socket, byte[] sendData){

        // Returns the reply body, or null when the peer ends the stream at once, the declared
        // length is not positive, or fewer bytes arrive than declared.
        InputStream inputstream = null;
        byte[] responseData = null;
        try {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(sendData);
            outputStream.flush();
            inputstream = socket.getInputStream();

            // The response header is 8 bytes: a 4-byte big-endian version followed by a 4-byte
            // big-endian body length. A single read() may return fewer than 8 bytes, so reads
            // repeat until all 8 are in or the stream ends.
            byte[] lengthBuffer = new byte[8];
            byte[] versionBuffer = new byte[4];
            byte[] lengthBufferFinal = new byte[4];
            int bytesReadLength = inputstream.read(lengthBuffer);
            int headerChunkLength;
            while (bytesReadLength > 0 && bytesReadLength < lengthBuffer.length
                    && (headerChunkLength = inputstream.read(lengthBuffer, bytesReadLength, lengthBuffer.length - bytesReadLength)) > 0) {
                bytesReadLength += headerChunkLength;
            }
            // A -1 from the first read means the peer closed the connection without replying.
            if (bytesReadLength < 0) {
                LogCatUtil.i(LOG_TAG, "sendTcpReq inputstream.read length is:" + bytesReadLength + ";socket hash is:" + socket.hashCode());
                close(socket);
            } else {
                // Splits the header; for example, bytes 00 00 00 01 00 00 00 10 give version 1 and
                // body length 16.
                System.arraycopy(lengthBuffer, 0, versionBuffer, 0, versionBuffer.length);
                System.arraycopy(lengthBuffer, versionBuffer.length, lengthBufferFinal, 0, lengthBufferFinal.length);

                int bigEndianlength = NumberUtil.decodeIntBigEndian(lengthBufferFinal, 0);
                int dataVersion = NumberUtil.decodeIntBigEndian(versionBuffer, 0);
                LogCatUtil.d(LOG_TAG, "Response the data version is: " + dataVersion + " ,length is: " + bigEndianlength);
                // A zero or negative length leaves responseData null, which counts as a failure
                // below.
                if(bigEndianlength > 0){
                    // For example, a declared length of 600000 gets a 524288-byte buffer, so
                    // readDataLength can reach at most 524288 and the reply is dropped as a
                    // mismatch.
                    responseData = new byte[bigEndianlength < RESPONSE_LENGTH_MAX ? bigEndianlength : RESPONSE_LENGTH_MAX];
                    // A single read() can return fewer bytes than requested even on a healthy
                    // stream, so reads repeat until the buffer is full or the stream ends.
                    int readDataLength = 0;
                    int chunkLength;
                    while (readDataLength < responseData.length
                            && (chunkLength = inputstream.read(responseData, readDataLength, responseData.length - readDataLength)) > 0) {
                        readDataLength += chunkLength;
                    }
                    if(readDataLength != bigEndianlength){
                        LogCatUtil.e(LOG_TAG, "error... readDataLength != bigEndianlength " + "readDataLength:"+readDataLength + ";bigEndianlength:" + bigEndianlength);
                        responseData = null;
                    }else{
                        LogCatUtil.d(LOG_TAG, "Response the data readDataLength is: " + readDataLength);
                    }
                }
            }

            // For example, after nine null replies in a row the tenth raises the count to 10,
            // catchError closes the socket, and the count restarts at 0.
            if (responseData == null){
                ++sendFailTimes;
                if (sendFailTimes >= 10){
                    catchError(socket, "responseData == null, continuously send fail times > 10", null, null);
                    sendFailTimes = 0;
                }
            }else{
                sendFailTimes = 0;
            }
            return responseData;

        } catch (SocketTimeoutException ste) {
            //SocketTimeout
            catchError(socket, "Socket sendData Read timeout " + (READ_TIMEOUT / 1000) + "s", ste, null);
        } catch (SocketException ee) {
            // Each branch passes a null server, so catchError takes the address from the socket
            // itself.
            String defaultMessage = "Socket Exception Error. Error occurred during socket send data";
            String exceptionMessage = ee.getMessage();

            if (TextUtils.isEmpty(exceptionMessage)){
                catchError(socket, defaultMessage, ee, null);
            }else {
                // "Connection reset by peer" is tested before "Connection reset" because the
                // shorter text is contained in the longer one.
                if (exceptionMessage.contains(SOCKET_SEND_ERROR_RESET_BY_PEER)){
                    catchError(socket, "Socket Write error. " + SOCKET_SEND_ERROR_RESET_BY_PEER, ee, null);
                }else if (exceptionMessage.contains(SOCKET_SEND_ERROR_RESET)){
                    catchError(socket, "Socket Read error. " + SOCKET_SEND_ERROR_RESET, ee, null);
                }else if (exceptionMessage.contains(SOCKET_SEND_ERROR_BROKEN_PIPE)){
                    catchError(socket, "Socket Write error. " + SOCKET_SEND_ERROR_BROKEN_PIPE, ee, null);
                }else {
                    catchError(socket, defaultMessage, ee, null);
                }
            }
        } catch (IOException ioException) {
            //IOException
            catchError(socket, "Socke IO Error. Error occurred during socket send data", ioException, null);
        } catch (Throwable throwable) {
            //OtherException
            catchError(socket, "Socket send data error. Error occurred during socket send data", throwable, null);
        }
        return responseData;
    }
  /**
   * 建立socket连接
   */
    private boolean socketConnect(Socket socket, String server){
        boolean success = true;
        try {
            // 域名解析失败则不上传请求
            if (server != null && server.length() >= 1)
            {
                Debug.getInstance().addLog("send tcp connect server:" + server);
                // Options are set before connecting; the read timeout later surfaces in sendTcpReq
                // as SocketTimeoutException.
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(READ_TIMEOUT);
                String ip = null;
                int port = 0;
                //read port and ip address in ipv6 condition
                if(server.contains("]:")){
                    ip = server.split("]:")[0].substring(1);
                    port = Integer.parseInt(server.split("]:")[1]);
                }else{
                    ip = server.split(":")[0];
                    port = Integer.parseInt(server.split(":")[1]);
                }

                // Building the address from a host name triggers name resolution, which is where
                // the SecurityException catch applies.
                InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, port);
                socket.connect(inetSocketAddress, CONNECT_TIMEOUT);
            } else {
                LogCatUtil.i(LOG_TAG, "socketConnect server ip is null, so break.");
                success = false;
            }
        } catch (SecurityException s) {
            catchError(socket, "Security issue in resolve hostname. Error occurred during socket connect", s, server);
            success = false;
        } catch (SocketTimeoutException ste) {
            catchError(socket, "socket connect timeout " + (CONNECT_TIMEOUT / 1000) + "s", ste, server);
            success = false;
        } catch(ConnectException ce){
            catchError(socket, "Connection refused. Error occurred during socket connect", ce, server);
            success = false;
        }catch (Throwable throwable) {
            catchError(socket, "Network is unreachable. Error occurred during socket connect", throwable, server);
            success = false;
        }
        return success;
    }

    /**
     * Connects through tcpConnect, so it uses the same address choice as sendTCPData, and returns
     * null when connecting fails.
     */
    public byte[] sendData(byte[] sendData){
        byte[] result = null;

        boolean isConnected = tcpConnect();
        if (isConnected){
            result = sendTcpReq(mSocket, sendData);
        }

        return result;
    }

    public byte[] sendTCPData(byte[] sendData){
        byte[] result = null;

        mSocket = resetSocketIfNeed(mSocket);

        boolean isConnected = connect(mSocket, "");
        if (isConnected){
            result = sendTcpReq(mSocket, sendData);
        }

        return result;
    }

    /**
     * Returns null without touching the socket when the payload or the server is empty.
     */
    public byte[] sendTCPDataByIpv6(byte[] sendData, String connectServer){
        byte[] result = null;

        if (sendData != null && sendData.length > 0 && !TextUtils.isEmpty(connectServer)){
            mSocket = resetSocketIfNeed(mSocket);

            // The given server is used only when a new connection is needed; an alive socket keeps
            // its current peer.
            boolean isConnected = connect(mSocket, connectServer);
            if (isConnected){
                result = sendTcpReq(mSocket, sendData);
            }
        }

        return result;
    }

    /**
     * Can be called alone to open the connection ahead of time; later sends reuse it while it
     * stays alive.
     */
    public boolean tcpConnect(){
        mSocket = resetSocketIfNeed(mSocket);

        boolean result = connect(mSocket, "");

        return result;
    }

    public void destoryAllSocket(){

        // The reference is kept, but once closed the next call replaces it through
        // resetSocketIfNeed.
        close(mSocket);

    }

}
