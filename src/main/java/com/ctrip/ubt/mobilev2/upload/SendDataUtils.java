/*
 * Turns stored Messages into protobuf upload packets and sends them through one TcpConnectorV2.
 * Each message's SubPack is rebuilt with extra agent entries and its sequence set to the message
 * id. The SubPacks are grouped into Packages, and any range whose Package exceeds the configured
 * maximum length is halved until each part fits. Every Package is then wrapped in a MobData
 * (header plus gzip-then-AES payload), framed, and sent. send updates DBManager for each outcome,
 * while directlySend leaves storage untouched; both return whether the caller may keep sending at
 * once.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Flag;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPackage;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.AESCipherUtil;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobile.util.GzipUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NumberUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.store.DBManager;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.MobData;
import com.ctrip.ubt.protobuf.MobData.Header;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class SendDataUtils {
    private static final String LOG_TAG = "UBTMobileAgent-SendDataUtils";
    /**
     * One connector per instance, so the sockets it holds belong to the owning Sender and are
     * closed through closeSocket.
     */
    private TcpConnectorV2 tcpConnector = new TcpConnectorV2();

    /*
    向每一条Package数据中新增的信息
     */
    private static SubPack addInfoInSubPack(Message message) {
        // Stays null when the message is null, when typeId is outside 0..7, or when the list for
        // that type is empty; makeUBTPackage then leaves the message out of the package.
        SubPack subPack = null;

        if (message != null) {
            long msgId = message.getId();
            int typeId = message.getTypeId();
            int retyTimes = message.getRetry();

            SubPack msgSubPack = message.getSubPack();
            //Common
            List<MapFieldEntry> commonAgentEntryLst = new ArrayList();
            // The two added entries come before the message's own agent entries in the rebuilt
            // Common.
            MapFieldEntry mapFieldEntry = new MapFieldEntry("retry_times", String.valueOf(retyTimes));
            MapFieldEntry mapFieldEntry2 = new MapFieldEntry("procedure_upgrade", String.valueOf(true));
            commonAgentEntryLst.add(mapFieldEntry);
            commonAgentEntryLst.add(mapFieldEntry2);
            commonAgentEntryLst.addAll(msgSubPack.common.agent);

            Common.Builder builCommon = new Common.Builder(msgSubPack.common);
            builCommon.agent(commonAgentEntryLst);

            switch (typeId) {
                case 0: // page view
                    // Only the first element of the typed list is kept, and its sequence is
                    // overwritten with the message id. For example, a page-view message with id 42
                    // is sent with sequence 42.
                    if (msgSubPack.pv.size() >= 1) {
                        PageView.Builder pvBuilder = new PageView.Builder(msgSubPack.pv.get(0));
                        pvBuilder.sequence(msgId);
                        List<PageView> pvLst = new ArrayList(2);
                        pvLst.add(pvBuilder.build());
                        subPack = new SubPack.Builder()
                                .common(builCommon.build())
                                .pv(pvLst)
                                .build();
                    }
                    break;
                case 1: // action
                    if (msgSubPack.action.size() >= 1) {
                        UserAction.Builder actBuilder = new UserAction.Builder(msgSubPack.action.get(0));
                        actBuilder.sequence(msgId);
                        List<UserAction> actLst = new ArrayList(2);
                        actLst.add(actBuilder.build());
                        subPack = new SubPack.Builder()
                                .common(builCommon.build())
                                .action(actLst)
                                .build();
                    }
                    break;
                case 2: // metric
                    if (msgSubPack.metric.size() >= 1) {
                        UserMetric.Builder mtcBuilder = new UserMetric.Builder(msgSubPack.metric.get(0));
                        mtcBuilder.sequence(msgId);

                        List<UserMetric> metricLst = new ArrayList(2);
                        metricLst.add(mtcBuilder.build());
                        subPack = new SubPack.Builder()
                                .common(builCommon.build())
                                .metric(metricLst)
                                .build();
                    }
                    break;
                case 3: // trace
                    // Trace (3) and private trace (7) both use UserTrace but fill different
                    // SubPack fields.
                    if (msgSubPack.trace.size() >= 1) {
                        UserTrace.Builder traceBuilder = new UserTrace.Builder(msgSubPack.trace.get(0));
                        traceBuilder.sequence(msgId);

                        List<UserTrace> traceLst = new ArrayList(2);
                        traceLst.add(traceBuilder.build());
                        subPack = new SubPack.Builder()
                                .common(builCommon.build())
                                .trace(traceLst)
                                .build();
                    }
                    break;
                case 4: // monitor
                    if (msgSubPack.monitor.size() >= 1) {
                        Monitor.Builder mntrBuilder = new Monitor.Builder(msgSubPack.monitor.get(0));
                        mntrBuilder.sequence(msgId);

                        List<Monitor> monitorLst = new ArrayList(2);
                        monitorLst.add(mntrBuilder.build());
                        subPack = new com.ctrip.ubt.protobuf.Package.SubPack.Builder()
                                .common(builCommon.build())
                                .monitor(monitorLst)
                                .build();
                    }
                    break;
                case 5: // hybrid
                    if (msgSubPack.hybrid.size() >= 1) {
                        Hybrid.Builder mntrBuilder = new Hybrid.Builder(msgSubPack.hybrid.get(0));
                        mntrBuilder.sequence(msgId);

                        List<Hybrid> hybridLst = new ArrayList(2);
                        hybridLst.add(mntrBuilder.build());
                        subPack = new SubPack.Builder()
                                .common(builCommon.build())
                                .hybrid(hybridLst)
                                .build();
                    }
                    break;
                case 6: // malfunction
                    if (msgSubPack.malfunction.size() >= 1) {
                        Malfunction.Builder malBuilder = new Malfunction.Builder(msgSubPack.malfunction.get(0));
                        malBuilder.sequence(msgId);

                        List<Malfunction> malFunctionLst = new ArrayList(2);
                        malFunctionLst.add(malBuilder.build());
                        subPack = new SubPack.Builder()
                                .common(builCommon.build())
                                .malfunction(malFunctionLst)
                                .build();
                    }
                    break;
                case 7: // private trace
                    if (msgSubPack.privateTrace.size() >= 1) {
                        UserTrace.Builder traceBuilder = new UserTrace.Builder(msgSubPack.privateTrace.get(0));
                        traceBuilder.sequence(msgId);

                        List<UserTrace> traceLst = new ArrayList(2);
                        traceLst.add(traceBuilder.build());
                        subPack = new SubPack.Builder()
                                .common(builCommon.build())
                                .privateTrace(traceLst)
                                .build();
                    }
                    break;
            }
        }


        return subPack;
    }

    /*
    根据Package生成MobData对象（MobData是对Package的封装）
     */
    private MobData makeMobData(Package pack) {
        MobData.Builder mobDataBuilder = new MobData.Builder();
        Header.Builder headerBuilder = new Header.Builder();
        // The serial number falls in 1..1000000: Math.random()*1000000 lies in [0, 1000000), the
        // cast truncates to 0..999999, and the 1 is added.
        headerBuilder.type(2);
        headerBuilder.serialno(1L + ((long) (Math.random() * 1000000)));
        headerBuilder.vid(UBTMobileAgent.getInstance().vid);
        headerBuilder.sendts(System.currentTimeMillis());

        mobDataBuilder.header(headerBuilder.build());

        byte data[] = null;
        try {
            long start = System.currentTimeMillis();
            // Compression runs before encryption, so the receiver must decrypt and then
            // decompress. A null pack throws here and is caught below.
            data = AESCipherUtil.encrypt(GzipUtil.gZipCompress(pack.toByteArray()));
            LogCatUtil.d(LOG_TAG, "makeMobData compress and encipher cost:" + (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, "makeMobData compress or encrypt error!" + SystemUtil.getStackTrace(e));

            // Any compression, encryption or serialization failure yields null, and both send
            // paths then skip the package without sending it.
            return null;
        }

        mobDataBuilder.data(ByteString.of(data));

        return mobDataBuilder.build();
    }

    /*
    根据MobData的序列化数据生成TCP数据
     */
    private byte[] makeTCPData(byte[] tcpData) {
        // The frame is two 4-byte fields followed by the payload: the first holds the constant 1
        // and the second holds the payload length, both written by encodeBigEndian.
        byte mobDataLenBytes[] = new byte[4];
        byte mobDataBytes[] = new byte[4];

        NumberUtil.encodeBigEndian(1, mobDataLenBytes, 0);
        NumberUtil.encodeBigEndian(tcpData.length, mobDataBytes, 0);

        byte newbyte[] = NumberUtil.byteMerge(mobDataLenBytes, mobDataBytes);
        newbyte = NumberUtil.byteMerge(newbyte, tcpData);

        return newbyte;
    }

    /*
 构造单个UBTPackage，超过长度约束时标记为FAIL
  */
    private UBTPackage makeUBTPackage(List<Message> messageLst, int beginIndex, int endIndex) {
        // Returns null only when beginIndex > endIndex. The ids recorded are those of messages
        // that produced a SubPack, so a failed message is neither sent nor later deleted through
        // this package.
        UBTPackage ubtPackage = null;

        if (beginIndex <= endIndex) {
            //begin
            List<SubPack> subPackLst = null;

            ubtPackage = new UBTPackage();

            subPackLst = new ArrayList<>(messageLst.size());
            for (int i = beginIndex; i <= endIndex; i++) {
                Message message = messageLst.get(i);
                SubPack subPack = addInfoInSubPack(message);
                if (subPack != null) {
                    subPackLst.add(subPack);
                    ubtPackage.addId(message.getId());
                }
            }

            Package pack = null;
            // When no message in the range produced a SubPack, pack stays null; the package is
            // still flagged OK with a null body, and makeMobData later returns null for it.
            if (!subPackLst.isEmpty()) {
                pack = new Package.Builder()
                        .part(subPackLst)
                        .build();
            }

            int maxLen = ConfigManager.getInstance().getMaxPacketLength();
            //an oversized pack of a single message is still sent; larger ranges are marked FAIL to be split
            if (pack != null && pack.toByteArray().length > maxLen) {
                // A single message cannot be split further, so it is accepted even when oversized.
                // This also guarantees that the recursive splitting ends.
                if (beginIndex == endIndex) {
                    ubtPackage.setFlag(Flag.OK);
                    ubtPackage.setUbtPackage(pack);
                    Debug.getInstance().addLog("send package over max packetlength:"
                            + String.valueOf(pack.toByteArray().length) + ";config is:"
                            + String.valueOf(maxLen) + ";message count is:1");
                } else {
                    ubtPackage.setFlag(Flag.FAIL);
                    // The ids are cleared so that a rejected package never causes storage
                    // deletions; only its halves are used.
                    ubtPackage.clearIds();//clear
                }
            } else {
                ubtPackage.setFlag(Flag.OK);
                ubtPackage.setUbtPackage(pack);
                Debug.getInstance().addLog("send package length:"
                        + (pack == null ? String.valueOf(0) : String.valueOf(pack.toByteArray().length)));
            }

        }

        return ubtPackage;
    }

    /*
    构造List<UBTPackage>，满足长度约束，条目尽量最少
     */
    private List<UBTPackage> makeUBTPackageList(List<Message> messageLst, int beginIndex, int endIndex) {
        List<UBTPackage> ubtPackageLst = null;

        // Returns null for a null or empty list and an empty list when beginIndex > endIndex.
        // Packages keep the message order because left halves are added before right halves.
        if (messageLst != null && !messageLst.isEmpty()) {
            ubtPackageLst = new ArrayList<>();

            if (beginIndex <= endIndex) {
                UBTPackage ubtPackage = makeUBTPackage(messageLst, beginIndex, endIndex);

                if (ubtPackage != null) {
                    if (ubtPackage.getFlag() == Flag.FAIL) {
                        // Splits at the midpoint until each part fits. For 0..9 the halves are
                        // 0..4 and 5..9, an oversized 0..4 then splits into 0..2 and 3..4, and so
                        // on down to single messages.
                        int middleIndex = (beginIndex + endIndex) / 2;

                        List<UBTPackage> leftLst = makeUBTPackageList(messageLst, beginIndex, middleIndex);
                        List<UBTPackage> rightLst = makeUBTPackageList(messageLst, middleIndex + 1, endIndex);

                        ubtPackageLst.addAll(leftLst);
                        ubtPackageLst.addAll(rightLst);
                    } else if (ubtPackage.getFlag() == Flag.OK) {
                        ubtPackageLst.add(ubtPackage);
                    }
                }
            }
        }

        return ubtPackageLst;
    }

    public void closeSocket() {
        if (tcpConnector != null) {
            tcpConnector.destoryAllSocket();
        }
    }

    public boolean directlySend(List<Message> messageLst) {
        // An empty ipv6 string selects the default IPv4 route in the overload below.
        return directlySend(messageLst, "");
    }


    /**
     * 直接发送，当磁盘满的时候，尽量保证消息不挂
     *
     * @param messageLst
     * @return false:有数据包发送失败
     */
    public boolean directlySend(List<Message> messageLst, String ipv6) {
        // Becomes false when any package gets a null or empty response, but the remaining packages
        // are still attempted. A thrown error skips the remaining packages and returns the value
        // reached so far.
        boolean needRetry = true;
        if (messageLst != null && !messageLst.isEmpty()) {
            try {
                List<UBTPackage> totalUBTPackageLst =
                        makeUBTPackageList(messageLst, 0, messageLst.size() - 1);

                if (totalUBTPackageLst != null) {
                    for (UBTPackage ubtPackage : totalUBTPackageLst) {
                        if (ubtPackage.getFlag() == Flag.OK) {
                            byte mobData[] = null;
                            MobData mob = makeMobData(ubtPackage.getPackage());
                            if (mob != null) {
                                mobData = mob.toByteArray();
                            }

                            if (mobData != null) {
                                byte[] responseBytes = null;
                                // sendTCPDataByIpv6 receives the endpoint string, for example one
                                // formatted by IPManager.getIpv6.
                                if (TextUtils.isEmpty(ipv6)) {
                                    responseBytes = tcpConnector.sendTCPData(makeTCPData(mobData));
                                } else {
                                    responseBytes = tcpConnector.sendTCPDataByIpv6(makeTCPData(mobData), ipv6);
                                }

                                if (responseBytes == null || responseBytes.length < 1) {
                                    Debug.getInstance().addLog("directlySend messageList, size is:" + messageLst.size());
                                    needRetry = false;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG,
                        "directlySend send messagelist error! list size is:" + messageLst.size(), e);
            }
        }

        return needRetry;
    }

    public boolean send(List<Message> messageLst, UBTPriorityType priorityType) {
        // true means every package that was sent got a non-empty response; false means a response
        // was empty or a connection failed, and the Sender then sleeps instead of looping at once.
        boolean needRetry = true;
        if (messageLst != null && !messageLst.isEmpty()) {
            try {
                List<UBTPackage> totalUBTPackageLst =
                        makeUBTPackageList(messageLst, 0, messageLst.size() - 1);

                if (totalUBTPackageLst != null) {
                    for (UBTPackage ubtPackage : totalUBTPackageLst) {
                        if (ubtPackage.getFlag() == Flag.OK) {
                            byte mobData[] = null;
                            MobData mob = makeMobData(ubtPackage.getPackage());
                            if (mob != null) {
                                mobData = mob.toByteArray();
                            }

                            if (mobData != null) {
                                // Connecting once per package lets a later package retry the
                                // connection even after an earlier one failed.
                                if (tcpConnector.tcpConnect()) {
                                    byte[] responseBytes = tcpConnector.sendData(makeTCPData(mobData));

                                    if (responseBytes != null && responseBytes.length >= 1) {
                                        Debug.getInstance().addLog("send succeed. " + priorityType.toString() + "--" + ubtPackage.getIds().size());
                                        // Rows are deleted only after a non-empty response, so
                                        // messages whose package failed stay stored and are read
                                        // again.
                                        DBManager.deleteMessages(ubtPackage.getIds(), priorityType);
                                    } else {
                                        Debug.getInstance().addLog("send fail, increase msg retry count. "
                                                + priorityType.toString() + "--" + ubtPackage.getIds().size());
                                        // On failure the retry count is increased for exactly the
                                        // ids in this package, and addInfoInSubPack adds that
                                        // count to the next attempt as retry_times.
                                        DBManager.increaseMessageRetryCount(ubtPackage.getIds(), priorityType);
                                        needRetry = false;
                                    }
                                } else {
                                    //not retry
                                    needRetry = false;
                                }
                            }
                        } else {
                            // Ids of a package that is not OK are deleted. Since a FAIL package
                            // has its ids cleared, this deletes nothing for such packages.
                            DBManager.deleteMessages(ubtPackage.getIds(), priorityType);
                        }
                    }
                }
            } catch (Throwable e) {
                LogCatUtil.e(LOG_TAG,
                        priorityType.toString() + " send messagelist error! list size is:" + messageLst.size(), e);
            }
        }

        return needRetry;
    }
}
