/*
 * Defines a Binder interface for a messaging handler, together with the Stub that carries its
 * calls between processes. A caller gets an IHandler from Stub.asInterface. Inside the handler's
 * own process that is the Stub subclass itself. In any other process it is a Proxy, which packs
 * the arguments into a Parcel under the interface descriptor and sends them with a numeric
 * transaction code. Stub.onTransact checks the descriptor, reads the arguments back in the same
 * order, calls the matching method on the concrete handler, and writes a status header and any
 * result into the reply. Each proxy method and its onTransact case must agree on code, argument
 * order and encoding, so a change to one side needs the same change on the other.
 */
package io.rong.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import io.rong.imlib.model.ConnectOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationTagInfo;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.model.RemoteHistoryMsgOption;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.model.TranslationInfo;
import io.rong.imlib.model.UserData;

import java.util.List;
import java.util.Map;

/**
 * Stub.onTransact can receive each call declared here under a fixed transaction code. Callbacks
 * and listeners travel as binders, so the handler can call back into the caller's process. Where
 * the proxy marshals a method that declares no checked exception, a RemoteException still reaches
 * the caller, unchecked, through rethrow.
 */
public interface IHandler extends IInterface {
    /**
     * Transaction 32: onTransact reads an int and then an OperationCallback binder, and replies
     * with only the no-exception header.
     */
    void A0(int number, OperationCallback callback);

    /**
     * Transaction 98, marshalled by the proxy: an int, two strings and a long go out. The reply's
     * int comes back as a boolean, and any nonzero value counts as true.
     */
    boolean A1(int number, String text, String text2, long value) throws RemoteException;

    /**
     * Transaction 75: a nullable Conversation (a marker int, then its body when the marker is
     * nonzero), an int, a string and an IDownloadMediaCallback binder.
     */
    void A2(Conversation conversation, int number, String text, IDownloadMediaCallback callback);

    /**
     * Transaction 15, synchronous: the proxy sends a nullable ConnectOption and an int, then
     * blocks until the handler's method returns. Any exception the handler side writes is rethrown
     * at the caller by readException.
     */
    void connectWithOption(ConnectOption option, int number) throws RemoteException;

    /**
     * Transaction 93: only a StringCallback binder is sent, and the reply holds the status header
     * alone.
     */
    void A4(StringCallback callback);

    /**
     * Transaction 103, marshalled by the proxy: no arguments. The reply string may be null,
     * because Parcel carries a null string through as a length of -1.
     */
    String getCurrentUserId() throws RemoteException;

    /**
     * Transaction 83: a string followed by an IResultCallback binder.
     */
    void getDownloadInfo(String text, IResultCallback callback);

    /**
     * Transaction 97, marshalled by the proxy: string, int, string, long. These are A1's types in
     * a different order, so pairing either proxy with the other's case would misread every field.
     */
    boolean B2(String text, int number, String text2, long value) throws RemoteException;

    /**
     * Transaction 135, marshalled by the proxy: a StatusCallback binder. If the callback is null,
     * the proxy writes a null binder in its place.
     */
    void B3(StatusCallback callback) throws RemoteException;

    /**
     * Transaction 48, marshalled by the proxy: a string goes out. The reply carries a marker int
     * and, only when the marker is nonzero, a Message body.
     */
    Message B4(String text);

    /**
     * Transaction 43: a nullable Conversation goes out, and the reply's int is read as a boolean.
     */
    boolean C1(Conversation conversation);

    /**
     * Transaction 129, one-way: the boolean travels as 1 or 0 and the caller does not wait. The
     * handler side writes no reply, so an exception raised while handling it never comes back to
     * the caller.
     */
    void setPushEnabled(boolean flag) throws RemoteException;

    /**
     * Transaction 26: a nullable Conversation, a long, an int and an IOnGetHistoryMessagesCallback
     * binder, in that order.
     */
    void getOlderMessages(Conversation conversation, long value, int number, IOnGetHistoryMessagesCallback callback);

    /**
     * Transaction 115: string, int, two strings, int and long. The reply is a typed Message list,
     * where a null list travels as a length of -1.
     */
    List<Message> C4(String text, int number, String text2, String text3, int number2, long value);

    /**
     * Transaction 224: two int arrays in order, either of which may be null (written as length
     * -1). The reply is a single int.
     */
    int D1(int[] numbers, int[] numbers2);

    /**
     * Transaction 231, marshalled by the proxy: a MessageListener binder. The call waits for the
     * status header before it returns.
     */
    void D3(MessageListener callback) throws RemoteException;

    /**
     * Transaction 119: a StringCallback binder only.
     */
    void E1(StringCallback callback);

    /**
     * Transaction 207: no arguments, and the reply is one string.
     */
    String getAppKey();

    /**
     * Transaction 170, marshalled by the proxy: no arguments. The reply is one int, passed back as
     * read with no mapping in this file.
     */
    int getConnectionStatus();

    /**
     * Transaction 14: no arguments, and no result beyond the status header.
     */
    void F1();

    /**
     * Transaction 184: a ConnectStringCallback binder only.
     */
    void F2(ConnectStringCallback callback);

    /**
     * Transaction 77: four strings, then an IDownloadMediaFileCallback binder.
     */
    void F3(String text, String text2, String text3, String text4, IDownloadMediaFileCallback callback);

    /**
     * Transaction 212: an int and a LongCallback binder.
     */
    void F4(int number, LongCallback callback);

    /**
     * Transaction 223, marshalled by the proxy: a single int. The call is synchronous, so it
     * returns only after the handler's method has run or thrown.
     */
    void setLogLevel(int number) throws RemoteException;

    /**
     * Transaction 186, marshalled by the proxy: a listener binder, with null written in its place
     * when no listener is given.
     */
    void setUltraGroupReadTimeListener(UltraGroupReadTimeListener callback) throws RemoteException;

    /**
     * Transaction 106: a NavigationObserver binder.
     */
    void addNavigationObserver(NavigationObserver callback);

    /**
     * Transaction 8: a string and an int array go in, and one int comes back.
     */
    int H0(String text, int[] numbers);

    /**
     * Transaction 86: no arguments, and one long comes back.
     */
    long H2();

    /**
     * Transaction 55: int array, long, int, string, int, then a
     * GetConversationListWithProcessCallback binder. Its order differs from the other
     * conversation-list calls, so this case has to be read field by field.
     */
    void H3(int[] numbers, long value, int number, String text, int number2, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 39: a nullable Conversation, a string list, a long, an int and a boolean. The
     * reply is a typed Message list.
     */
    List<Message> H4(Conversation conversation, List<String> texts, long value, int number, boolean flag);

    /**
     * Transaction 178: one string goes in and a boolean comes back.
     */
    boolean I1(String text);

    /**
     * Transaction 225: two int arrays go in and one int comes back, the same layout D1 uses under
     * 224.
     */
    int I3(int[] numbers, int[] numbers2);

    /**
     * Transaction 136, marshalled by the proxy: no arguments, synchronous. The call returns only
     * after the handler's logout has finished or thrown.
     */
    void logout() throws RemoteException;

    /**
     * Transaction 173, marshalled by the proxy: two strings go out, and only the status header
     * comes back.
     */
    void J0(String text, String text2) throws RemoteException;

    /**
     * Transaction 134, marshalled by the proxy: a StatusListener binder.
     */
    void J1(StatusListener callback) throws RemoteException;

    /**
     * Transaction 222: a string, two ints and a GetConversationListWithProcessCallback binder.
     */
    void J3(String text, int number, int number2, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 140, marshalled by the proxy: an IRLogOtherProgressCallback binder.
     */
    void setRLogProgressListener(IRLogOtherProgressCallback callback) throws RemoteException;

    /**
     * Transaction 31: a string and a GetUserStatusCallback binder.
     */
    void K0(String text, GetUserStatusCallback callback);

    /**
     * Transaction 201, marshalled by the proxy: an UltraGroupConversationListener binder.
     */
    void setUltraGroupConversationListener(UltraGroupConversationListener callback) throws RemoteException;

    /**
     * Transaction 117: string, int array, string array and string. The reply is a typed
     * SearchConversationResult list.
     */
    List<SearchConversationResult> K2(String text, int[] numbers, String[] texts, String text2);

    /**
     * Transaction 42: an int and two strings go in, and a boolean comes back.
     */
    boolean K3(int number, String text, String text2);

    /**
     * Transaction 24: a nullable Conversation and an int. The reply is a typed Message list.
     */
    List<Message> K4(Conversation conversation, int number);

    /**
     * Transaction 132: no arguments, and one int comes back.
     */
    int L0();

    /**
     * Transaction 190: two strings, an int and an OperationCallback binder.
     */
    void L1(String text, String text2, int number, OperationCallback callback);

    /**
     * Transaction 35: an int, a string and a SetPushSettingCallback binder.
     */
    void L2(int number, String text, SetPushSettingCallback callback);

    /**
     * Transaction 92: a nullable Conversation goes in, and a boolean comes back.
     */
    boolean L3(Conversation conversation);

    /**
     * Transaction 4: a single string. registerMessageTypes takes a list instead, under 113.
     */
    void registerMessageType(String text);

    /**
     * Transaction 152, marshalled by the proxy: a MessageExpansionListener binder.
     */
    void M0(MessageExpansionListener callback) throws RemoteException;

    /**
     * Transaction 153, marshalled by the proxy: an IRTCHeartbeatListenerEx binder.
     */
    void M1(IRTCHeartbeatListenerEx callback) throws RemoteException;

    /**
     * Transaction 79, marshalled by the proxy: a nullable Message and an OperationCallback binder.
     */
    void M2(Message message, OperationCallback callback) throws RemoteException;

    /**
     * Transaction 216: two strings, an int and an OperationCallback binder.
     */
    void M4(String text, String text2, int number, OperationCallback callback);

    /**
     * Transaction 34: a SubscribeUserStatusCallback binder only.
     */
    void N(SubscribeUserStatusCallback callback);

    /**
     * Transaction 208: an int, two strings and a LongCallback binder.
     */
    void N0(int number, String text, String text2, LongCallback callback);

    /**
     * Transaction 18: a nullable Message, two strings and a SendMessageCallback binder. Unlike
     * sendMessage under 19, it carries no SendMessageOption.
     */
    void N1(Message message, String text, String text2, SendMessageCallback callback);

    /**
     * Transaction 88: a string and an OperationCallback binder.
     */
    void N2(String text, OperationCallback callback);

    /**
     * Transaction 123: a string and a LongCallback binder.
     */
    void N3(String text, LongCallback callback);

    /**
     * Transaction 17, marshalled by the proxy: a nullable Message goes out and a nullable Message
     * comes back, each preceded by its own marker int.
     */
    Message O(Message message) throws RemoteException;

    /**
     * Transaction 177: string, int, string array and string go in, and one int comes back.
     */
    int O0(String text, int number, String[] texts, String text2);

    /**
     * Transaction 144: a nullable Message, two strings, a string array, a nullable
     * SendMessageOption, a boolean and a SendMessageCallback binder. This is the widest send
     * layout here, with the boolean between the option and the callback.
     */
    void O1(Message message, String text, String text2, String[] texts, SendMessageOption option, boolean flag, SendMessageCallback callback);

    /**
     * Transaction 219: string, int, string, int, long. The reply is a typed Message list.
     */
    List<Message> O2(String text, int number, String text2, int number2, long value);

    /**
     * Transaction 156, marshalled by the proxy: the map goes out through writeMap and is read back
     * as a HashMap with the Stub's class loader, so its keys and values must be types Parcel can
     * write.
     */
    void O3(Map map) throws RemoteException;

    /**
     * Transaction 60: a nullable Conversation goes in, and a string comes back.
     */
    String O4(Conversation conversation);

    /**
     * Transaction 13, marshalled by the proxy: a ConnectionStatusListener binder.
     */
    void P0(ConnectionStatusListener callback) throws RemoteException;

    /**
     * Transaction 138: one string, and no result.
     */
    void P2(String text);

    /**
     * Transaction 61: a nullable Conversation goes in, and a boolean comes back.
     */
    boolean P3(Conversation conversation);

    /**
     * Transaction 102: no arguments, and a boolean comes back.
     */
    boolean isInitialized();

    /**
     * Transaction 45: an int and a string go in, and a boolean comes back.
     */
    boolean Q(int number, String text);

    /**
     * Transaction 78: a nullable Message and an OperationCallback binder.
     */
    void cancelSendMediaMessage(Message message, OperationCallback callback);

    /**
     * Transaction 155: two strings and a map go in, and a map comes back through writeMap. A null
     * map travels both ways as a length of -1 and is read back as null.
     */
    Map Q3(String text, String text2, Map map);

    /**
     * Transaction 49: an int array, a string, an int and a GetConversationListWithProcessCallback
     * binder.
     */
    void R(int[] numbers, String text, int number, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 165: a string, a typed ConversationIdentifier list and an OperationCallback
     * binder. j3 uses the same layout under 164.
     */
    void R2(String text, List<ConversationIdentifier> identifiers, OperationCallback callback);

    /**
     * Transaction 22: a nullable Message, two strings and a SendMediaMessageCallback binder.
     */
    void R3(Message message, String text, String text2, SendMediaMessageCallback callback);

    /**
     * Transaction 58: an int and two strings go in, and a boolean comes back.
     */
    boolean removeConversation(int number, String text, String text2);

    /**
     * Transaction 114: the same argument layout as C4 under 115 (string, int, two strings, int,
     * long), with a typed Message list back.
     */
    List<Message> S0(String text, int number, String text2, String text3, int number2, long value);

    /**
     * Transaction 168: a string and a boolean go in, and one int comes back.
     */
    int S1(String text, boolean flag);

    /**
     * Transaction 195: a string list, a string and an OperationCallback binder.
     */
    void S2(List<String> texts, String text, OperationCallback callback);

    /**
     * Transaction 112, marshalled by the proxy: a string list, where null is allowed and travels
     * as length -1.
     */
    void S3(List<String> texts) throws RemoteException;

    /**
     * Transaction 46, marshalled by the proxy: two ints go in, and a boolean comes back.
     */
    boolean S4(int number, int number2) throws RemoteException;

    /**
     * Transaction 121: no arguments, and one long comes back.
     */
    long getServerTime();

    /**
     * Transaction 37: a nullable Conversation, a string, a long, an int and a boolean. The reply
     * is a typed Message list.
     */
    List<Message> T1(Conversation conversation, String text, long value, int number, boolean flag);

    /**
     * Transaction 214: two strings and a LongCallback binder.
     */
    void T3(String text, String text2, LongCallback callback);

    /**
     * Transaction 56: an int array and a string. The reply is a typed Conversation list.
     */
    List<Conversation> T4(int[] numbers, String text);

    /**
     * Transaction 70: an int and four strings go in, and a boolean comes back.
     */
    boolean U(int number, String text, String text2, String text3, String text4);

    /**
     * Transaction 232, marshalled by the proxy: a nullable RCIMProxy, written as a marker int
     * followed by its parcel body when present.
     */
    void setProxy(RCIMProxy proxy) throws RemoteException;

    /**
     * Transaction 126, marshalled by the proxy: two longs in order go in, and a boolean comes
     * back.
     */
    boolean U2(long value, long value2) throws RemoteException;

    /**
     * Transaction 191: a string and a long go in, and a boolean comes back.
     */
    boolean U3(String text, long value);

    /**
     * Transaction 197: an int, a string, an int and a GetConversationListWithProcessCallback
     * binder.
     */
    void U4(int number, String text, int number2, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 124: two strings, and no result.
     */
    void V(String text, String text2);

    /**
     * Transaction 143: no arguments, and a boolean comes back.
     */
    boolean V1();

    /**
     * Transaction 109: int, two strings, int, boolean, int, then a GetMessageWithProcessCallback
     * binder.
     */
    void V2(int number, String text, String text2, int number2, boolean flag, int number3, GetMessageWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 50: no arguments. The reply is a typed Conversation list.
     */
    List<Conversation> V3();

    /**
     * Transaction 7: a typed Conversation array goes in, and one int comes back.
     */
    int V4(Conversation[] conversations);

    /**
     * Transaction 151: a string and an OperationCallback binder.
     */
    void W(String text, OperationCallback callback);

    /**
     * Transaction 66: a string and an int array go in, and a boolean comes back.
     */
    boolean clearConversations(String text, int[] numbers);

    /**
     * Transaction 233: no arguments. The reply holds a marker int and, when it is nonzero, the
     * RCIMProxy body.
     */
    RCIMProxy getProxy();

    /**
     * Transaction 95: a string and a StringCallback binder.
     */
    void W3(String text, StringCallback callback);

    /**
     * Transaction 146: no arguments, and a string comes back.
     */
    String W4();

    /**
     * Transaction 209: int, string, int and an OperationCallback binder.
     */
    void X0(int number, String text, int number2, OperationCallback callback);

    /**
     * Transaction 161: no arguments. The reply is a typed TagInfo list.
     */
    List<TagInfo> X1();

    /**
     * Transaction 33: a string list and an IntegerCallback binder.
     */
    void X2(List<String> texts, IntegerCallback callback);

    /**
     * Transaction 183: a string goes in, and a long comes back.
     */
    long X3(String text);

    /**
     * Transaction 226: a string and an int array go in, and one int comes back. b1 has the same
     * layout under 227.
     */
    int X4(String text, int[] numbers);

    /**
     * Transaction 90: a nullable Conversation goes in, and a string comes back.
     */
    String Y(Conversation conversation);

    /**
     * Transaction 54: a string, an int array, an int and a GetConversationListWithProcessCallback
     * binder.
     */
    void Y0(String text, int[] numbers, int number, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 202, marshalled by the proxy: an UltraGroupTypingStatusListener binder.
     */
    void setUltraGroupTypingStatusListener(UltraGroupTypingStatusListener callback) throws RemoteException;

    /**
     * Transaction 51: a string, an int and a GetConversationListWithProcessCallback binder.
     */
    void Y2(String text, int number, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 120, marshalled by the proxy: an int, three strings and a long, in that order.
     */
    void updateRemoteInfo(int number, String text, String text2, String text3, long value) throws RemoteException;

    /**
     * Transaction 176: string, int, string go in, and a boolean comes back.
     */
    boolean Z(String text, int number, String text2);

    /**
     * Transaction 142: no arguments, and a boolean comes back.
     */
    boolean isConnected();

    /**
     * Transaction 203: a nullable RCConfiguration, with the marker int first.
     */
    void updateConfiguration(RCConfiguration configuration);

    /**
     * Transaction 87: a string, a byte array, a string, a nullable Message and an
     * OperationCallback binder.
     */
    void Z3(String text, byte[] bytes, String text2, Message message, OperationCallback callback);

    /**
     * Transaction 101: no arguments, and a string comes back.
     */
    String a0();

    /**
     * Transaction 163: a nullable ConversationIdentifier and a string go in, and a boolean comes
     * back.
     */
    boolean a1(ConversationIdentifier identifier, String text);

    /**
     * Transaction 20: a nullable Message, two strings, a string array and a SendMessageCallback
     * binder.
     */
    void a2(Message message, String text, String text2, String[] texts, SendMessageCallback callback);

    /**
     * Transaction 29: a nullable Conversation, a long and an OperationCallback binder. p5 has the
     * same layout under 30.
     */
    void a3(Conversation conversation, long value, OperationCallback callback);

    /**
     * Transaction 108, marshalled by the proxy: an int, a byte array and a string go in, and a
     * boolean comes back.
     */
    boolean a4(int number, byte[] bytes, String text) throws RemoteException;

    /**
     * Transaction 113, marshalled by the proxy: a string list.
     */
    void registerMessageTypes(List<String> texts) throws RemoteException;

    /**
     * Transaction 116: string, int, two strings, two longs and two ints, eight fields in all, with
     * a typed Message list back.
     */
    List<Message> b0(String text, int number, String text2, String text3, long value, long value2, int number2, int number3);

    /**
     * Transaction 227: a string and an int array go in, and one int comes back.
     */
    int b1(String text, int[] numbers);

    /**
     * Transaction 5, marshalled by the proxy: a string list. S3 and registerMessageTypes share
     * this layout under 112 and 113.
     */
    void b2(List<String> texts) throws RemoteException;

    /**
     * Transaction 205: an int and two strings, and no result.
     */
    void b3(int number, String text, String text2);

    /**
     * Transaction 141: no arguments, and a boolean comes back.
     */
    boolean b4();

    /**
     * Transaction 210: two ints and an OperationCallback binder.
     */
    void b5(int number, int number2, OperationCallback callback);

    /**
     * Transaction 25: a nullable Conversation, a long and an int. The reply is a typed Message
     * list.
     */
    List<Message> c1(Conversation conversation, long value, int number);

    /**
     * Transaction 68: an OperationCallback binder only.
     */
    void c2(OperationCallback callback);

    /**
     * Transaction 99: an int goes in, and a long comes back.
     */
    long c3(int number);

    /**
     * Transaction 162: a nullable ConversationIdentifier goes in. The reply is a typed
     * ConversationTagInfo list.
     */
    List<ConversationTagInfo> c4(ConversationIdentifier identifier);

    /**
     * Transaction 199: no arguments, and one int comes back.
     */
    int d0();

    /**
     * Transaction 71: a typed Group list and an OperationCallback binder.
     */
    void d1(List<Group> groups, OperationCallback callback);

    /**
     * Transaction 52: an int and a GetConversationListWithProcessCallback binder.
     */
    void d2(int number, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 166: a nullable ConversationIdentifier, a string list and an OperationCallback
     * binder.
     */
    void d3(ConversationIdentifier identifier, List<String> texts, OperationCallback callback);

    /**
     * Transaction 69: an UltraGroupChannelListener binder.
     */
    void setUltraGroupChannelListener(UltraGroupChannelListener callback) throws RemoteException;

    /**
     * Transaction 187, marshalled by the proxy: a GetNotificationQuietHoursCallback binder.
     */
    void d5(GetNotificationQuietHoursCallback callback) throws RemoteException;

    /**
     * Transaction 158: a nullable TagInfo and an OperationCallback binder. g2 has the same layout
     * under 160.
     */
    void e0(TagInfo tagInfo, OperationCallback callback);

    /**
     * Transaction 10: an int and two strings go in, and one int comes back. n3 has the same layout
     * under 11.
     */
    int e1(int number, String text, String text2);

    /**
     * Transaction 59: a nullable Conversation and a string go in, and a boolean comes back.
     */
    boolean saveConversationDraft(Conversation conversation, String text);

    /**
     * Transaction 149: a map, a string and an OperationCallback binder. y1 has the same layout
     * under 148.
     */
    void e5(Map map, String text, OperationCallback callback);

    /**
     * Transaction 192: two strings and a long go in, and a boolean comes back.
     */
    boolean f0(String text, String text2, long value);

    /**
     * Transaction 27: a nullable Conversation, a long, an int and a ResultCallbackEx binder.
     */
    void f1(Conversation conversation, long value, int number, ResultCallbackEx callback);

    /**
     * Transaction 104: a string goes in, and a string comes back.
     */
    String getNavJson(String text);

    /**
     * Transaction 188, marshalled by the proxy: an UltraGroupMessageChangeListener binder.
     */
    void setUltraGroupMessageChangeListener(UltraGroupMessageChangeListener callback) throws RemoteException;

    /**
     * Transaction 16: an int goes in. The reply is a marker int and, when it is nonzero, a
     * Message.
     */
    Message f5(int number);

    /**
     * Transaction 221: a string, an int array and a string array. The reply is a typed
     * SearchConversationResult list. K2 under 117 adds one more string.
     */
    List<SearchConversationResult> g0(String text, int[] numbers, String[] texts);

    /**
     * Transaction 139: a string and a SolveServerHostsCallback binder.
     */
    void solveServerHosts(String text, SolveServerHostsCallback callback);

    /**
     * Transaction 160: a nullable TagInfo and an OperationCallback binder.
     */
    void g2(TagInfo tagInfo, OperationCallback callback);

    /**
     * Transaction 21: a nullable Message, two strings, a string array, a nullable
     * SendMessageOption and a SendMessageCallback binder.
     */
    void g3(Message message, String text, String text2, String[] texts, SendMessageOption option, SendMessageCallback callback);

    /**
     * Transaction 41, marshalled by the proxy: an int, two strings, a typed Message array and an
     * OperationCallback binder.
     */
    void g4(int number, String text, String text2, Message[] messages, OperationCallback callback) throws RemoteException;

    /**
     * Transaction 107, marshalled by the proxy: two strings, and no result.
     */
    void g5(String text, String text2) throws RemoteException;

    /**
     * Transaction 89: a string and an OperationCallback binder.
     */
    void h0(String text, OperationCallback callback);

    /**
     * Transaction 2, one-way: the caller does not wait and gets no reply, so the
     * ConnectStringCallback binder is the only way an outcome can come back.
     */
    void connect(ConnectOption option, boolean flag, boolean flag2, int number, ConnectStringCallback callback);

    /**
     * Transaction 6: a string and a boolean go in, and one int comes back.
     */
    int h2(String text, boolean flag);

    /**
     * Transaction 213: a string and a LongCallback binder.
     */
    void h3(String text, LongCallback callback);

    /**
     * Transaction 230: three strings and a GroupCallSignalCallBack binder.
     */
    void h4(String text, String text2, String text3, GroupCallSignalCallBack callback);

    /**
     * Transaction 185: a string goes in, and one int comes back.
     */
    int h5(String text);

    /**
     * Transaction 3: a boolean sent as 1 or 0, and no result.
     */
    void i0(boolean flag);

    /**
     * Transaction 110, marshalled by the proxy: two strings go in, and a boolean comes back.
     */
    boolean i1(String text, String text2);

    /**
     * Transaction 217: an int array, an int and a GetConversationListWithProcessCallback binder.
     */
    void i2(int[] numbers, int number, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 181: three strings and a GetGroupMessageDeliverCallback binder.
     */
    void i4(String text, String text2, String text3, GetGroupMessageDeliverCallback callback);

    /**
     * Transaction 127, one-way, marshalled by the proxy: no arguments, and the call returns
     * without waiting for the handler.
     */
    void reconnect() throws RemoteException;

    /**
     * Transaction 145, marshalled by the proxy: a ContentUpdateCallback binder.
     */
    void j2(ContentUpdateCallback callback) throws RemoteException;

    /**
     * Transaction 164: a string, a typed ConversationIdentifier list and an OperationCallback
     * binder.
     */
    void j3(String text, List<ConversationIdentifier> identifiers, OperationCallback callback);

    /**
     * Transaction 111: one string, and no result.
     */
    void j4(String text);

    /**
     * Transaction 130, marshalled by the proxy: a boolean as 1 or 0. Unlike setPushEnabled's
     * one-way 129, this call is synchronous.
     */
    void k0(boolean flag) throws RemoteException;

    /**
     * Transaction 63: int, two strings, int and an OperationCallback binder.
     */
    void k1(int number, String text, String text2, int number2, OperationCallback callback);

    /**
     * Transaction 137: no arguments, and a string comes back.
     */
    String k2();

    /**
     * Transaction 23: a nullable Message, a string array, two strings and a
     * SendMediaMessageCallback binder. Here the array comes before the strings, the reverse of a2.
     */
    void k3(Message message, String[] texts, String text, String text2, SendMediaMessageCallback callback);

    /**
     * Transaction 96: a nullable UserData and an OperationCallback binder.
     */
    void k5(UserData userData, OperationCallback callback);

    /**
     * Transaction 172: three strings and a GetMessageReaderCallback binder.
     */
    void l0(String text, String text2, String text3, GetMessageReaderCallback callback);

    /**
     * Transaction 169: a string, a nullable ConversationIdentifier, a boolean and an
     * OperationCallback binder.
     */
    void l1(String text, ConversationIdentifier identifier, boolean flag, OperationCallback callback);

    /**
     * Transaction 218: an int array, a long, two ints and a GetConversationListWithProcessCallback
     * binder.
     */
    void l2(int[] numbers, long value, int number, int number2, GetConversationListWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 180: two strings and a LongCallback binder.
     */
    void l4(String text, String text2, LongCallback callback);

    /**
     * Transaction 73: a string and an OperationCallback binder.
     */
    void l5(String text, OperationCallback callback);

    /**
     * Transaction 196: a typed Message list and a GetBatchRemoteUltraGroupMessageCallback binder.
     */
    void m1(List<Message> messages, GetBatchRemoteUltraGroupMessageCallback callback);

    /**
     * Transaction 38: a nullable Conversation, a string list, a long, an int, a boolean and a
     * GetMessageWithProcessCallback binder.
     */
    void m3(Conversation conversation, List<String> texts, long value, int number, boolean flag, GetMessageWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 157: a typed Message list goes in, and a boolean comes back.
     */
    boolean m4(List<Message> messages);

    /**
     * Transaction 118: string, int, string, long, int, int. The reply is a typed Message list.
     */
    List<Message> m5(String text, int number, String text2, long value, int number2, int number3);

    /**
     * Transaction 72: two strings and an OperationCallback binder.
     */
    void n0(String text, String text2, OperationCallback callback);

    /**
     * Transaction 171: two strings, a string array and a SendReadReceiptMessageCallback binder.
     */
    void n2(String text, String text2, String[] texts, SendReadReceiptMessageCallback callback);

    /**
     * Transaction 11: an int and two strings go in, and one int comes back.
     */
    int n3(int number, String text, String text2);

    /**
     * Transaction 131: no arguments, and one int comes back.
     */
    int n4();

    /**
     * Transaction 194: a string, a byte array and an OperationCallback binder.
     */
    void n5(String text, byte[] bytes, OperationCallback callback);

    /**
     * Transaction 122: no arguments, and a string comes back.
     */
    String o0();

    /**
     * Transaction 125: an int and two strings go in. The reply is a marker int and, when it is
     * nonzero, a Message.
     */
    Message o1(int number, String text, String text2);

    /**
     * Transaction 9: a string, an int array and a boolean go in, and one int comes back.
     */
    int o3(String text, int[] numbers, boolean flag);

    /**
     * Transaction 67: a string, two ints and an OperationCallback binder.
     */
    void o4(String text, int number, int number2, OperationCallback callback);

    /**
     * Transaction 228: two strings, a long, an int and a
     * GetUltraGroupUnreadMentionedDigestsCallback binder.
     */
    void p0(String text, String text2, long value, int number, GetUltraGroupUnreadMentionedDigestsCallback callback);

    /**
     * Transaction 85: an OperationCallback binder only.
     */
    void cancelAllDownloadMediaMessage(OperationCallback callback);

    /**
     * Transaction 128, one-way, marshalled by the proxy: no arguments and no reply.
     */
    void p2() throws RemoteException;

    /**
     * Transaction 220: string, int, string, two longs, two ints. The reply is a typed Message
     * list.
     */
    List<Message> p3(String text, int number, String text2, long value, long value2, int number2, int number3);

    /**
     * Transaction 76: a nullable Message and a DownloadMediaMessageCallback binder.
     */
    void p4(Message message, DownloadMediaMessageCallback callback);

    /**
     * Transaction 30: a nullable Conversation, a long and an OperationCallback binder.
     */
    void p5(Conversation conversation, long value, OperationCallback callback);

    /**
     * Transaction 47: two ints go in, and a boolean comes back. S4 has the same layout under 46.
     */
    boolean q1(int number, int number2);

    /**
     * Transaction 175, marshalled by the proxy: an IRTCRoomEventListener binder.
     */
    void q2(IRTCRoomEventListener callback) throws RemoteException;

    /**
     * Transaction 179: a string and a boolean go in, and a boolean comes back.
     */
    boolean q4(String text, boolean flag);

    /**
     * Transaction 91: a nullable Conversation and a string go in, and a boolean comes back.
     */
    boolean r0(Conversation conversation, String text);

    /**
     * Transaction 53: an int array goes in. The reply is a typed Conversation list.
     */
    List<Conversation> r1(int[] numbers);

    /**
     * Transaction 74: a nullable Message and an IDownloadMediaCallback binder.
     */
    void r2(Message message, IDownloadMediaCallback callback);

    /**
     * Transaction 167: a string, a long and an int. The reply is a typed Conversation list.
     */
    List<Conversation> r3(String text, long value, int number);

    /**
     * Transaction 229: an int, two strings, a string list and a GetMessageWithProcessCallback
     * binder.
     */
    void r4(int number, String text, String text2, List<String> texts, GetMessageWithProcessCallback callback) throws RemoteException;

    /**
     * Transaction 62: an int, two strings and a LongCallback binder.
     */
    void s0(int number, String text, String text2, LongCallback callback);

    /**
     * Transaction 84: a string goes in, and a boolean comes back.
     */
    boolean s1(String text);

    /**
     * Transaction 82: a string goes in, and a boolean comes back.
     */
    boolean s2(String text);

    /**
     * Transaction 189: two strings, a long and an OperationCallback binder. w4 has the same layout
     * under 193.
     */
    void s3(String text, String text2, long value, OperationCallback callback);

    /**
     * Transaction 159: a string and an OperationCallback binder.
     */
    void s4(String text, OperationCallback callback);

    /**
     * Transaction 44: a nullable Conversation goes in, and a boolean comes back.
     */
    boolean t0(Conversation conversation);

    /**
     * Transaction 174: two strings, a boolean, a byte array, an int and an IRTCSignalingCallback
     * binder.
     */
    void t1(String text, String text2, boolean flag, byte[] bytes, int number, IRTCSignalingCallback callback);

    /**
     * Transaction 100: an int, two strings and a StringCallback binder.
     */
    void t3(int number, String text, String text2, StringCallback callback);

    /**
     * Transaction 211: an int, a string and a LongCallback binder.
     */
    void t4(int number, String text, LongCallback callback);

    /**
     * Transaction 19, marshalled by the proxy: a nullable Message, two strings, a nullable
     * SendMessageOption and a SendMessageCallback binder. The call returns once the handler's
     * method has returned.
     */
    void sendMessage(Message message, String text, String text2, SendMessageOption option, SendMessageCallback callback) throws RemoteException;

    /**
     * Transaction 200: no arguments, and one int comes back.
     */
    int u1();

    /**
     * Transaction 105: string, string, boolean, string, and no result.
     */
    void requestNav(String text, String text2, boolean flag, String text3);

    /**
     * Transaction 147, marshalled by the proxy: a boolean as 1 or 0, sent synchronously.
     */
    void onAppStateChanged(boolean flag) throws RemoteException;

    /**
     * Transaction 81: a string and an OperationCallback binder.
     */
    void u4(String text, OperationCallback callback) throws RemoteException;

    /**
     * Transaction 36, marshalled by the proxy: an int goes in, and a string comes back.
     */
    String v0(int number) throws RemoteException;

    /**
     * Transaction 154: a string array and an int, and no result.
     */
    void v1(String[] texts, int number);

    /**
     * Transaction 57: an int and two strings go in. The reply is a marker int and, when it is
     * nonzero, a Conversation.
     */
    Conversation v2(int number, String text, String text2);

    /**
     * Transaction 150: a string list, a string and an OperationCallback binder.
     */
    void v3(List<String> texts, String text, OperationCallback callback);

    /**
     * Transaction 133, marshalled by the proxy: a UserProfileSettingListener binder.
     */
    void v4(UserProfileSettingListener callback) throws RemoteException;

    /**
     * Transaction 204: an int and a string go in. The reply is a marker int and, when it is
     * nonzero, a TranslationInfo.
     */
    TranslationInfo w0(int number, String text);

    /**
     * Transaction 28: a nullable Conversation, a nullable RemoteHistoryMsgOption and a
     * ResultCallbackEx binder. Each parcelable carries its own marker, so either one can be null
     * independently.
     */
    void w1(Conversation conversation, RemoteHistoryMsgOption option, ResultCallbackEx callback);

    /**
     * Transaction 94: a string and an IntegerCallback binder.
     */
    void w2(String text, IntegerCallback callback);

    /**
     * Transaction 80: a nullable Message and an OperationCallback binder.
     */
    void w3(Message message, OperationCallback callback) throws RemoteException;

    /**
     * Transaction 193: two strings, a long and an OperationCallback binder.
     */
    void w4(String text, String text2, long value, OperationCallback callback);

    /**
     * Transaction 12, marshalled by the proxy: a MessageCallback3 binder.
     */
    void setMessageReceiveListener(MessageCallback3 callback) throws RemoteException;

    /**
     * Transaction 198: a string goes in, and one int comes back.
     */
    int x2(String text);

    /**
     * Transaction 1, marshalled by the proxy: no arguments, synchronous, with only the status
     * header back.
     */
    void x3() throws RemoteException;

    /**
     * Transaction 65: a nullable Conversation goes in, and one int comes back.
     */
    int x4(Conversation conversation);

    /**
     * Transaction 148: a map, a string and an OperationCallback binder.
     */
    void y1(Map map, String text, OperationCallback callback);

    /**
     * Transaction 215: a string, an int and an OperationCallback binder.
     */
    void y2(String text, int number, OperationCallback callback);

    /**
     * Transaction 40, marshalled by the proxy: an int array goes in, and a boolean comes back.
     */
    boolean y4(int[] numbers) throws RemoteException;

    /**
     * Transaction 64: an int, two strings and two booleans go in, and a boolean comes back.
     */
    boolean setConversationTopStatus(int number, String text, String text2, boolean flag, boolean flag2);

    /**
     * Transaction 182, marshalled by the proxy: a WarningCallback binder.
     */
    void setWarningListener(WarningCallback callback) throws RemoteException;

    /**
     * Transaction 206: no arguments, and a boolean comes back.
     */
    boolean z3();

    /**
     * Serves as the receiving end when subclassed: a concrete handler extends Stub, implements
     * every IHandler method, and is then a Binder that onTransact can dispatch into. The same
     * class also hands out callers' views through asInterface and keeps the default fallback
     * through getDefaultImpl.
     */
    abstract class Stub extends Binder implements IHandler {

        /**
         * Caller-side view of a handler in another process. Each marshalled method turns its
         * arguments into a data parcel, sends it through mRemote, and decodes the reply in the
         * same order the matching onTransact case writes it.
         */
        private static class Proxy implements IHandler {
            /**
             * Fallback handler consulted when the remote side reports that it did not handle a
             * transaction code. It is static, so every Proxy instance shares it. When it is null,
             * the fallback branches are skipped and the reply is decoded as usual.
             */
            public static IHandler sDefaultImpl;
            /**
             * Binder of the handler in the other process. Every transaction goes through it, and
             * asBinder returns it unchanged.
             */
            private IBinder mRemote;

            /**
             * Called only from Stub.asInterface, after that method has ruled out a null binder and
             * a local handler.
             */
            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper. Passing a Proxy back through
                // writeStrongBinder therefore sends the original handle, and the receiving process
                // can resolve it to its own local object.
                return this.mRemote;
            }

            @Override
            public boolean A1(int number, String text, String text2, long value) throws RemoteException {
                // Parcels come from a shared pool. Both must go back through recycle, which the
                // finally block does on every path, early returns included.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The descriptor token goes first because enforceInterface on the receiving
                    // side reads it before any argument. A mismatch there throws SecurityException
                    // instead of misreading the fields.
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(number);
                    _data.writeString(text);
                    _data.writeString(text2);
                    _data.writeLong(value);
                    // transact returns false when the receiving onTransact did not handle the
                    // code, for instance when it fell through to super.onTransact. Only then, and
                    // only if a default handler is set, is the call answered locally instead.
                    if (!this.mRemote.transact(98, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().A1(number, text, text2, value);
                    }
                    // Reads the status header that onTransact wrote. A zero from writeNoException
                    // lets the call go on, while an exception the handler side wrote is rebuilt
                    // and thrown here. It must come before the result, which sits after the
                    // header.
                    _reply.readException();
                    // Example: a reply int of 1 gives true, 0 gives false, and any other nonzero
                    // value would also give true.
                    return _reply.readInt() != 0;
                } finally {
                    // The reply is recycled before the data parcel. Both are released even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connectWithOption(ConnectOption option, int number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // A nullable parcelable is encoded as a marker int followed by its body only
                    // when present. Example: a null option with number 3 writes ints 0 and 3. Case
                    // 15 reads the 0, passes null, and then reads 3 as the int argument.
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The int is written after the option's body. Case 15 reads it last, so its
                    // position depends on how many bytes ConnectOption.writeToParcel wrote.
                    _data.writeInt(number);
                    if (!this.mRemote.transact(15, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().connectWithOption(option, number);
                        return;
                    }
                    // Even with no return value the header is read, so a failure inside the
                    // handler's connectWithOption surfaces here as an exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentUserId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    if (!this.mRemote.transact(103, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCurrentUserId();
                    }
                    _reply.readException();
                    // A null user id written by the handler comes back as null, not as an empty
                    // string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean B2(String text, int number, String text2, long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeString(text);
                    _data.writeInt(number);
                    _data.writeString(text2);
                    _data.writeLong(value);
                    if (!this.mRemote.transact(97, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().B2(text, number, text2, value);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void B3(StatusCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // asBinder gives the callback's Binder, so the handler can call into this
                    // process through it. A null callback writes a null binder in the same slot,
                    // so the following fields keep their positions.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(135, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().B3(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Message B4(String text) {
                try {
                    // The parcels are obtained inside the outer try, so a failure while obtaining
                    // them also goes through rethrow.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("io.rong.imlib.IHandler");
                        _data.writeString(text);
                        if (!this.mRemote.transact(48, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().B4(text);
                        }
                        _reply.readException();
                        // Case 48 writes marker 1 plus the Message body for a non-null result, or
                        // marker 0 alone. Example: a reply of 0 after the header returns null
                        // without touching Message.CREATOR.
                        return _reply.readInt() != 0 ? Message.CREATOR.createFromParcel(_reply) : null;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable error) {
                    // Written as throw so the compiler accepts that the method ends here. rethrow
                    // itself never returns.
                    throw rethrow(error);
                }
            }

            @Override
            public void setPushEnabled(boolean flag) throws RemoteException {
                // No reply parcel is obtained, because flag 1 makes transact return without
                // waiting for an answer.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(flag ? 1 : 0);
                    // The test is inverted from the synchronous form: it returns when transact
                    // succeeded or when there is no fallback. Only a false result with a default
                    // handler set reaches the delegation below.
                    if (this.mRemote.transact(129, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    // The fallback receives the same boolean, so a caller sees the same call it
                    // would have made remotely.
                    Stub.getDefaultImpl().setPushEnabled(flag);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void D3(MessageListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(231, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().D3(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getConnectionStatus() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("io.rong.imlib.IHandler");
                        if (!this.mRemote.transact(170, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getConnectionStatus();
                        }
                        _reply.readException();
                        // The status is returned as the raw int the handler wrote, with no range
                        // check here.
                        return _reply.readInt();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable error) {
                    // getConnectionStatus declares no checked exception; a RemoteException still reaches the caller
                    // through rethrow, not wrapped.
                    throw rethrow(error);
                }
            }

            @Override
            public void setLogLevel(int number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(number);
                    if (!this.mRemote.transact(223, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setLogLevel(number);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUltraGroupReadTimeListener(UltraGroupReadTimeListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(186, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setUltraGroupReadTimeListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // Falls back to the default handler's logout only when the remote reports code
                    // 136 as unhandled.
                    if (!this.mRemote.transact(136, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().logout();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void J0(String text, String text2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeString(text);
                    _data.writeString(text2);
                    if (!this.mRemote.transact(173, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().J0(text, text2);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void J1(StatusListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(134, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().J1(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRLogProgressListener(IRLogOtherProgressCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(140, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setRLogProgressListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUltraGroupConversationListener(UltraGroupConversationListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(201, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setUltraGroupConversationListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void M0(MessageExpansionListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(152, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().M0(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void M1(IRTCHeartbeatListenerEx callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(153, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().M1(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void M2(Message message, OperationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // Example: a null message writes only int 0, and the callback binder follows
                    // directly after it.
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(79, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().M2(message, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Message O(Message message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(17, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().O(message);
                    }
                    _reply.readException();
                    // Case 17 writes the result with flag 1, the return-value hint, and a nonzero
                    // marker here triggers Message.CREATOR to read it.
                    return _reply.readInt() != 0 ? Message.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void O3(Map map) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // A null map is written as length -1, and case 156 reads it back as null
                    // through readHashMap.
                    _data.writeMap(map);
                    if (!this.mRemote.transact(156, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().O3(map);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void P0(ConnectionStatusListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(13, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().P0(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void S3(List<String> texts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // Example: ["x", null] writes length 2, then "x", then a null string.
                    // createStringArrayList rebuilds a list of two with a null second element.
                    _data.writeStringList(texts);
                    if (!this.mRemote.transact(112, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().S3(texts);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean S4(int number, int number2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(number);
                    _data.writeInt(number2);
                    if (!this.mRemote.transact(46, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().S4(number, number2);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setProxy(RCIMProxy proxy) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    if (proxy != null) {
                        _data.writeInt(1);
                        proxy.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(232, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setProxy(proxy);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean U2(long value, long value2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // The first long is written first and arrives as U2's first argument.
                    _data.writeLong(value);
                    _data.writeLong(value2);
                    if (!this.mRemote.transact(126, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().U2(value, value2);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUltraGroupTypingStatusListener(UltraGroupTypingStatusListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(202, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setUltraGroupTypingStatusListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateRemoteInfo(int number, String text, String text2, String text3, long value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(number);
                    _data.writeString(text);
                    _data.writeString(text2);
                    _data.writeString(text3);
                    _data.writeLong(value);
                    if (!this.mRemote.transact(120, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().updateRemoteInfo(number, text, text2, text3, value);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean a4(int number, byte[] bytes, String text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(number);
                    // Example: a 3-byte array writes length 3 and the bytes, padded to four bytes.
                    // A null array writes only -1.
                    _data.writeByteArray(bytes);
                    _data.writeString(text);
                    if (!this.mRemote.transact(108, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().a4(number, bytes, text);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerMessageTypes(List<String> texts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStringList(texts);
                    if (!this.mRemote.transact(113, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerMessageTypes(texts);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void b2(List<String> texts) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStringList(texts);
                    if (!this.mRemote.transact(5, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().b2(texts);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void d5(GetNotificationQuietHoursCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(187, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().d5(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUltraGroupMessageChangeListener(UltraGroupMessageChangeListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(188, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setUltraGroupMessageChangeListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void g4(int number, String text, String text2, Message[] messages, OperationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(number);
                    _data.writeString(text);
                    _data.writeString(text2);
                    // writeTypedArray writes the length and then, for each element, a marker and
                    // its body. Example: [m, null] writes 2, 1 plus m's body, then 0. case 41's
                    // createTypedArray returns a 2-element array with a null second slot.
                    _data.writeTypedArray(messages, 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(41, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().g4(number, text, text2, messages, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void g5(String text, String text2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeString(text);
                    _data.writeString(text2);
                    if (!this.mRemote.transact(107, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().g5(text, text2);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void connect(ConnectOption option, boolean flag, boolean flag2, int number, ConnectStringCallback callback) {
                // The outer try covers parcel creation and marshalling as well as the transact
                // call.
                try {
                    Parcel _data = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("io.rong.imlib.IHandler");
                        // Same marker scheme as connectWithOption. Case 2 reads the marker before
                        // the two booleans.
                        if (option != null) {
                            _data.writeInt(1);
                            option.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeInt(flag ? 1 : 0);
                        _data.writeInt(flag2 ? 1 : 0);
                        _data.writeInt(number);
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                        // One-way like setPushEnabled: flag 1, a null reply, and case 2 writes nothing back.
                        // Only the data parcel exists, so only it is recycled.
                        if (this.mRemote.transact(2, _data, null, 1) || Stub.getDefaultImpl() == null) {
                            return;
                        }
                        Stub.getDefaultImpl().connect(option, flag, flag2, number, callback);
                    } finally {
                        _data.recycle();
                    }
                } catch (Throwable error) {
                    // connect declares no checked exception, so any failure while building or sending
                    // the parcel, a RemoteException included, goes out unchanged through rethrow.
                    throw rethrow(error);
                }
            }

            @Override
            public boolean i1(String text, String text2) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("io.rong.imlib.IHandler");
                        _data.writeString(text);
                        _data.writeString(text2);
                        if (!this.mRemote.transact(110, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().i1(text, text2);
                        }
                        _reply.readException();
                        return _reply.readInt() != 0;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable error) {
                    throw rethrow(error);
                }
            }

            @Override
            public void reconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // Flag 1 is one-way and the reply is null, which is why no readException
                    // follows.
                    if (this.mRemote.transact(127, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().reconnect();
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void j2(ContentUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(145, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().j2(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void k0(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(flag ? 1 : 0);
                    if (!this.mRemote.transact(130, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().k0(flag);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void p2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    if (this.mRemote.transact(128, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().p2();
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void q2(IRTCRoomEventListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(175, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().q2(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(Message message, String text, String text2, SendMessageOption option, SendMessageCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // The Message marker comes first. Case 19 reads it before the two strings.
                    if (message != null) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(text);
                    _data.writeString(text2);
                    // The option's marker follows the two strings. Example: a message present and
                    // an option null give 1, the message body, text, text2, 0, then the binder.
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The callback binder is always the last field, so case 19 reads it only after
                    // both optional bodies have been consumed.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(19, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendMessage(message, text, text2, option, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAppStateChanged(boolean flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(flag ? 1 : 0);
                    if (!this.mRemote.transact(147, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAppStateChanged(flag);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String v0(int number) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeInt(number);
                    if (!this.mRemote.transact(36, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().v0(number);
                    }
                    _reply.readException();
                    // The handler may return null, which comes back as null rather than as an
                    // empty string.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void v4(UserProfileSettingListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(133, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().v4(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMessageReceiveListener(MessageCallback3 callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(12, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setMessageReceiveListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void x3() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    if (!this.mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().x3();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean y4(int[] numbers) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    // Example: {2, 5} writes length 2, then 2, then 5. A null array writes -1, and
                    // case 40's createIntArray then yields null.
                    _data.writeIntArray(numbers);
                    if (!this.mRemote.transact(40, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().y4(numbers);
                    }
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setWarningListener(WarningCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("io.rong.imlib.IHandler");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(182, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setWarningListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            // Rethrows any throwable, checked or not, without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, and at each call site T is inferred as
                // RuntimeException. The original throwable therefore propagates unchanged, even a
                // checked RemoteException from a method that does not declare it. It always
                // throws, and the RuntimeException return type lets callers write throw
                // rethrow(error).
                throw (T) thrown;
            }
        
            // The calls below have no transaction written for them: they work only in the process
            // of the handler, where asInterface returns the local object.
            @Override
            public void A0(int number, OperationCallback callback) {
                // Throws before any parcel is obtained, so a caller holding a Proxy fails at once
                // with an unchecked exception and nothing reaches the other process.
                throw new UnsupportedOperationException("A0 is not marshalled across processes");
            }
            @Override
            public void A2(Conversation conversation, int number, String text, IDownloadMediaCallback callback) {
                throw new UnsupportedOperationException("A2 is not marshalled across processes");
            }
            @Override
            public void A4(StringCallback callback) {
                throw new UnsupportedOperationException("A4 is not marshalled across processes");
            }
            @Override
            public void getDownloadInfo(String text, IResultCallback callback) {
                throw new UnsupportedOperationException("getDownloadInfo is not marshalled across processes");
            }
            @Override
            public boolean C1(Conversation conversation) {
                throw new UnsupportedOperationException("C1 is not marshalled across processes");
            }
            @Override
            public void getOlderMessages(Conversation conversation, long value, int number, IOnGetHistoryMessagesCallback callback) {
                throw new UnsupportedOperationException("getOlderMessages is not marshalled across processes");
            }
            @Override
            public List<Message> C4(String text, int number, String text2, String text3, int number2, long value) {
                throw new UnsupportedOperationException("C4 is not marshalled across processes");
            }
            @Override
            public int D1(int[] numbers, int[] numbers2) {
                throw new UnsupportedOperationException("D1 is not marshalled across processes");
            }
            @Override
            public void E1(StringCallback callback) {
                throw new UnsupportedOperationException("E1 is not marshalled across processes");
            }
            @Override
            public String getAppKey() {
                throw new UnsupportedOperationException("getAppKey is not marshalled across processes");
            }
            @Override
            public void F1() {
                throw new UnsupportedOperationException("F1 is not marshalled across processes");
            }
            @Override
            public void F2(ConnectStringCallback callback) {
                throw new UnsupportedOperationException("F2 is not marshalled across processes");
            }
            @Override
            public void F3(String text, String text2, String text3, String text4, IDownloadMediaFileCallback callback) {
                throw new UnsupportedOperationException("F3 is not marshalled across processes");
            }
            @Override
            public void F4(int number, LongCallback callback) {
                throw new UnsupportedOperationException("F4 is not marshalled across processes");
            }
            @Override
            public void addNavigationObserver(NavigationObserver callback) {
                throw new UnsupportedOperationException("addNavigationObserver is not marshalled across processes");
            }
            @Override
            public int H0(String text, int[] numbers) {
                throw new UnsupportedOperationException("H0 is not marshalled across processes");
            }
            @Override
            public long H2() {
                throw new UnsupportedOperationException("H2 is not marshalled across processes");
            }
            @Override
            public void H3(int[] numbers, long value, int number, String text, int number2, GetConversationListWithProcessCallback callback) throws RemoteException {
                // Although H3 declares RemoteException, what comes out here is the unchecked
                // UnsupportedOperationException, so a catch for RemoteException alone will not see
                // it.
                throw new UnsupportedOperationException("H3 is not marshalled across processes");
            }
            @Override
            public List<Message> H4(Conversation conversation, List<String> texts, long value, int number, boolean flag) {
                throw new UnsupportedOperationException("H4 is not marshalled across processes");
            }
            @Override
            public boolean I1(String text) {
                throw new UnsupportedOperationException("I1 is not marshalled across processes");
            }
            @Override
            public int I3(int[] numbers, int[] numbers2) {
                throw new UnsupportedOperationException("I3 is not marshalled across processes");
            }
            @Override
            public void J3(String text, int number, int number2, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("J3 is not marshalled across processes");
            }
            @Override
            public void K0(String text, GetUserStatusCallback callback) {
                throw new UnsupportedOperationException("K0 is not marshalled across processes");
            }
            @Override
            public List<SearchConversationResult> K2(String text, int[] numbers, String[] texts, String text2) {
                throw new UnsupportedOperationException("K2 is not marshalled across processes");
            }
            @Override
            public boolean K3(int number, String text, String text2) {
                throw new UnsupportedOperationException("K3 is not marshalled across processes");
            }
            @Override
            public List<Message> K4(Conversation conversation, int number) {
                throw new UnsupportedOperationException("K4 is not marshalled across processes");
            }
            @Override
            public int L0() {
                throw new UnsupportedOperationException("L0 is not marshalled across processes");
            }
            @Override
            public void L1(String text, String text2, int number, OperationCallback callback) {
                throw new UnsupportedOperationException("L1 is not marshalled across processes");
            }
            @Override
            public void L2(int number, String text, SetPushSettingCallback callback) {
                throw new UnsupportedOperationException("L2 is not marshalled across processes");
            }
            @Override
            public boolean L3(Conversation conversation) {
                throw new UnsupportedOperationException("L3 is not marshalled across processes");
            }
            @Override
            public void registerMessageType(String text) {
                throw new UnsupportedOperationException("registerMessageType is not marshalled across processes");
            }
            @Override
            public void M4(String text, String text2, int number, OperationCallback callback) {
                throw new UnsupportedOperationException("M4 is not marshalled across processes");
            }
            @Override
            public void N(SubscribeUserStatusCallback callback) {
                throw new UnsupportedOperationException("N is not marshalled across processes");
            }
            @Override
            public void N0(int number, String text, String text2, LongCallback callback) {
                throw new UnsupportedOperationException("N0 is not marshalled across processes");
            }
            @Override
            public void N1(Message message, String text, String text2, SendMessageCallback callback) {
                throw new UnsupportedOperationException("N1 is not marshalled across processes");
            }
            @Override
            public void N2(String text, OperationCallback callback) {
                throw new UnsupportedOperationException("N2 is not marshalled across processes");
            }
            @Override
            public void N3(String text, LongCallback callback) {
                throw new UnsupportedOperationException("N3 is not marshalled across processes");
            }
            @Override
            public int O0(String text, int number, String[] texts, String text2) {
                throw new UnsupportedOperationException("O0 is not marshalled across processes");
            }
            @Override
            public void O1(Message message, String text, String text2, String[] texts, SendMessageOption option, boolean flag, SendMessageCallback callback) {
                throw new UnsupportedOperationException("O1 is not marshalled across processes");
            }
            @Override
            public List<Message> O2(String text, int number, String text2, int number2, long value) {
                throw new UnsupportedOperationException("O2 is not marshalled across processes");
            }
            @Override
            public String O4(Conversation conversation) {
                throw new UnsupportedOperationException("O4 is not marshalled across processes");
            }
            @Override
            public void P2(String text) {
                throw new UnsupportedOperationException("P2 is not marshalled across processes");
            }
            @Override
            public boolean P3(Conversation conversation) {
                throw new UnsupportedOperationException("P3 is not marshalled across processes");
            }
            @Override
            public boolean isInitialized() {
                // A caller that tests initialization through a Proxy gets an exception, not false,
                // so it cannot be used as a probe across processes.
                throw new UnsupportedOperationException("isInitialized is not marshalled across processes");
            }
            @Override
            public boolean Q(int number, String text) {
                throw new UnsupportedOperationException("Q is not marshalled across processes");
            }
            @Override
            public void cancelSendMediaMessage(Message message, OperationCallback callback) {
                throw new UnsupportedOperationException("cancelSendMediaMessage is not marshalled across processes");
            }
            @Override
            public Map Q3(String text, String text2, Map map) {
                throw new UnsupportedOperationException("Q3 is not marshalled across processes");
            }
            @Override
            public void R(int[] numbers, String text, int number, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("R is not marshalled across processes");
            }
            @Override
            public void R2(String text, List<ConversationIdentifier> identifiers, OperationCallback callback) {
                throw new UnsupportedOperationException("R2 is not marshalled across processes");
            }
            @Override
            public void R3(Message message, String text, String text2, SendMediaMessageCallback callback) {
                throw new UnsupportedOperationException("R3 is not marshalled across processes");
            }
            @Override
            public boolean removeConversation(int number, String text, String text2) {
                throw new UnsupportedOperationException("removeConversation is not marshalled across processes");
            }
            @Override
            public List<Message> S0(String text, int number, String text2, String text3, int number2, long value) {
                throw new UnsupportedOperationException("S0 is not marshalled across processes");
            }
            @Override
            public int S1(String text, boolean flag) {
                throw new UnsupportedOperationException("S1 is not marshalled across processes");
            }
            @Override
            public void S2(List<String> texts, String text, OperationCallback callback) {
                throw new UnsupportedOperationException("S2 is not marshalled across processes");
            }
            @Override
            public long getServerTime() {
                throw new UnsupportedOperationException("getServerTime is not marshalled across processes");
            }
            @Override
            public List<Message> T1(Conversation conversation, String text, long value, int number, boolean flag) {
                throw new UnsupportedOperationException("T1 is not marshalled across processes");
            }
            @Override
            public void T3(String text, String text2, LongCallback callback) {
                throw new UnsupportedOperationException("T3 is not marshalled across processes");
            }
            @Override
            public List<Conversation> T4(int[] numbers, String text) {
                throw new UnsupportedOperationException("T4 is not marshalled across processes");
            }
            @Override
            public boolean U(int number, String text, String text2, String text3, String text4) {
                throw new UnsupportedOperationException("U is not marshalled across processes");
            }
            @Override
            public boolean U3(String text, long value) {
                throw new UnsupportedOperationException("U3 is not marshalled across processes");
            }
            @Override
            public void U4(int number, String text, int number2, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("U4 is not marshalled across processes");
            }
            @Override
            public void V(String text, String text2) {
                throw new UnsupportedOperationException("V is not marshalled across processes");
            }
            @Override
            public boolean V1() {
                throw new UnsupportedOperationException("V1 is not marshalled across processes");
            }
            @Override
            public void V2(int number, String text, String text2, int number2, boolean flag, int number3, GetMessageWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("V2 is not marshalled across processes");
            }
            @Override
            public List<Conversation> V3() {
                throw new UnsupportedOperationException("V3 is not marshalled across processes");
            }
            @Override
            public int V4(Conversation[] conversations) {
                throw new UnsupportedOperationException("V4 is not marshalled across processes");
            }
            @Override
            public void W(String text, OperationCallback callback) {
                throw new UnsupportedOperationException("W is not marshalled across processes");
            }
            @Override
            public boolean clearConversations(String text, int[] numbers) {
                throw new UnsupportedOperationException("clearConversations is not marshalled across processes");
            }
            @Override
            public RCIMProxy getProxy() {
                throw new UnsupportedOperationException("getProxy is not marshalled across processes");
            }
            @Override
            public void W3(String text, StringCallback callback) {
                throw new UnsupportedOperationException("W3 is not marshalled across processes");
            }
            @Override
            public String W4() {
                throw new UnsupportedOperationException("W4 is not marshalled across processes");
            }
            @Override
            public void X0(int number, String text, int number2, OperationCallback callback) {
                throw new UnsupportedOperationException("X0 is not marshalled across processes");
            }
            @Override
            public List<TagInfo> X1() {
                throw new UnsupportedOperationException("X1 is not marshalled across processes");
            }
            @Override
            public void X2(List<String> texts, IntegerCallback callback) {
                throw new UnsupportedOperationException("X2 is not marshalled across processes");
            }
            @Override
            public long X3(String text) {
                throw new UnsupportedOperationException("X3 is not marshalled across processes");
            }
            @Override
            public int X4(String text, int[] numbers) {
                throw new UnsupportedOperationException("X4 is not marshalled across processes");
            }
            @Override
            public String Y(Conversation conversation) {
                throw new UnsupportedOperationException("Y is not marshalled across processes");
            }
            @Override
            public void Y0(String text, int[] numbers, int number, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("Y0 is not marshalled across processes");
            }
            @Override
            public void Y2(String text, int number, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("Y2 is not marshalled across processes");
            }
            @Override
            public boolean Z(String text, int number, String text2) {
                throw new UnsupportedOperationException("Z is not marshalled across processes");
            }
            @Override
            public boolean isConnected() {
                // Likewise, a connection test through a Proxy throws instead of answering.
                // getConnectionStatus under code 170 is the marshalled way to ask.
                throw new UnsupportedOperationException("isConnected is not marshalled across processes");
            }
            @Override
            public void updateConfiguration(RCConfiguration configuration) {
                throw new UnsupportedOperationException("updateConfiguration is not marshalled across processes");
            }
            @Override
            public void Z3(String text, byte[] bytes, String text2, Message message, OperationCallback callback) {
                throw new UnsupportedOperationException("Z3 is not marshalled across processes");
            }
            @Override
            public String a0() {
                throw new UnsupportedOperationException("a0 is not marshalled across processes");
            }
            @Override
            public boolean a1(ConversationIdentifier identifier, String text) {
                throw new UnsupportedOperationException("a1 is not marshalled across processes");
            }
            @Override
            public void a2(Message message, String text, String text2, String[] texts, SendMessageCallback callback) {
                throw new UnsupportedOperationException("a2 is not marshalled across processes");
            }
            @Override
            public void a3(Conversation conversation, long value, OperationCallback callback) {
                throw new UnsupportedOperationException("a3 is not marshalled across processes");
            }
            @Override
            public List<Message> b0(String text, int number, String text2, String text3, long value, long value2, int number2, int number3) {
                throw new UnsupportedOperationException("b0 is not marshalled across processes");
            }
            @Override
            public int b1(String text, int[] numbers) {
                throw new UnsupportedOperationException("b1 is not marshalled across processes");
            }
            @Override
            public void b3(int number, String text, String text2) {
                throw new UnsupportedOperationException("b3 is not marshalled across processes");
            }
            @Override
            public boolean b4() {
                throw new UnsupportedOperationException("b4 is not marshalled across processes");
            }
            @Override
            public void b5(int number, int number2, OperationCallback callback) {
                throw new UnsupportedOperationException("b5 is not marshalled across processes");
            }
            @Override
            public List<Message> c1(Conversation conversation, long value, int number) {
                throw new UnsupportedOperationException("c1 is not marshalled across processes");
            }
            @Override
            public void c2(OperationCallback callback) {
                throw new UnsupportedOperationException("c2 is not marshalled across processes");
            }
            @Override
            public long c3(int number) {
                throw new UnsupportedOperationException("c3 is not marshalled across processes");
            }
            @Override
            public List<ConversationTagInfo> c4(ConversationIdentifier identifier) {
                throw new UnsupportedOperationException("c4 is not marshalled across processes");
            }
            @Override
            public int d0() {
                throw new UnsupportedOperationException("d0 is not marshalled across processes");
            }
            @Override
            public void d1(List<Group> groups, OperationCallback callback) {
                throw new UnsupportedOperationException("d1 is not marshalled across processes");
            }
            @Override
            public void d2(int number, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("d2 is not marshalled across processes");
            }
            @Override
            public void d3(ConversationIdentifier identifier, List<String> texts, OperationCallback callback) {
                throw new UnsupportedOperationException("d3 is not marshalled across processes");
            }
            @Override
            public void setUltraGroupChannelListener(UltraGroupChannelListener callback) {
                throw new UnsupportedOperationException("setUltraGroupChannelListener is not marshalled across processes");
            }
            @Override
            public void e0(TagInfo tagInfo, OperationCallback callback) {
                throw new UnsupportedOperationException("e0 is not marshalled across processes");
            }
            @Override
            public int e1(int number, String text, String text2) {
                throw new UnsupportedOperationException("e1 is not marshalled across processes");
            }
            @Override
            public boolean saveConversationDraft(Conversation conversation, String text) {
                throw new UnsupportedOperationException("saveConversationDraft is not marshalled across processes");
            }
            @Override
            public void e5(Map map, String text, OperationCallback callback) {
                throw new UnsupportedOperationException("e5 is not marshalled across processes");
            }
            @Override
            public boolean f0(String text, String text2, long value) {
                throw new UnsupportedOperationException("f0 is not marshalled across processes");
            }
            @Override
            public void f1(Conversation conversation, long value, int number, ResultCallbackEx callback) {
                throw new UnsupportedOperationException("f1 is not marshalled across processes");
            }
            @Override
            public String getNavJson(String text) {
                throw new UnsupportedOperationException("getNavJson is not marshalled across processes");
            }
            @Override
            public Message f5(int number) {
                throw new UnsupportedOperationException("f5 is not marshalled across processes");
            }
            @Override
            public List<SearchConversationResult> g0(String text, int[] numbers, String[] texts) {
                throw new UnsupportedOperationException("g0 is not marshalled across processes");
            }
            @Override
            public void solveServerHosts(String text, SolveServerHostsCallback callback) {
                throw new UnsupportedOperationException("solveServerHosts is not marshalled across processes");
            }
            @Override
            public void g2(TagInfo tagInfo, OperationCallback callback) {
                throw new UnsupportedOperationException("g2 is not marshalled across processes");
            }
            @Override
            public void g3(Message message, String text, String text2, String[] texts, SendMessageOption option, SendMessageCallback callback) {
                throw new UnsupportedOperationException("g3 is not marshalled across processes");
            }
            @Override
            public void h0(String text, OperationCallback callback) {
                throw new UnsupportedOperationException("h0 is not marshalled across processes");
            }
            @Override
            public int h2(String text, boolean flag) {
                throw new UnsupportedOperationException("h2 is not marshalled across processes");
            }
            @Override
            public void h3(String text, LongCallback callback) {
                throw new UnsupportedOperationException("h3 is not marshalled across processes");
            }
            @Override
            public void h4(String text, String text2, String text3, GroupCallSignalCallBack callback) {
                throw new UnsupportedOperationException("h4 is not marshalled across processes");
            }
            @Override
            public int h5(String text) {
                throw new UnsupportedOperationException("h5 is not marshalled across processes");
            }
            @Override
            public void i0(boolean flag) {
                throw new UnsupportedOperationException("i0 is not marshalled across processes");
            }
            @Override
            public void i2(int[] numbers, int number, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("i2 is not marshalled across processes");
            }
            @Override
            public void i4(String text, String text2, String text3, GetGroupMessageDeliverCallback callback) {
                throw new UnsupportedOperationException("i4 is not marshalled across processes");
            }
            @Override
            public void j3(String text, List<ConversationIdentifier> identifiers, OperationCallback callback) {
                throw new UnsupportedOperationException("j3 is not marshalled across processes");
            }
            @Override
            public void j4(String text) {
                throw new UnsupportedOperationException("j4 is not marshalled across processes");
            }
            @Override
            public void k1(int number, String text, String text2, int number2, OperationCallback callback) {
                throw new UnsupportedOperationException("k1 is not marshalled across processes");
            }
            @Override
            public String k2() {
                throw new UnsupportedOperationException("k2 is not marshalled across processes");
            }
            @Override
            public void k3(Message message, String[] texts, String text, String text2, SendMediaMessageCallback callback) {
                throw new UnsupportedOperationException("k3 is not marshalled across processes");
            }
            @Override
            public void k5(UserData userData, OperationCallback callback) {
                throw new UnsupportedOperationException("k5 is not marshalled across processes");
            }
            @Override
            public void l0(String text, String text2, String text3, GetMessageReaderCallback callback) {
                throw new UnsupportedOperationException("l0 is not marshalled across processes");
            }
            @Override
            public void l1(String text, ConversationIdentifier identifier, boolean flag, OperationCallback callback) {
                throw new UnsupportedOperationException("l1 is not marshalled across processes");
            }
            @Override
            public void l2(int[] numbers, long value, int number, int number2, GetConversationListWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("l2 is not marshalled across processes");
            }
            @Override
            public void l4(String text, String text2, LongCallback callback) {
                throw new UnsupportedOperationException("l4 is not marshalled across processes");
            }
            @Override
            public void l5(String text, OperationCallback callback) {
                throw new UnsupportedOperationException("l5 is not marshalled across processes");
            }
            @Override
            public void m1(List<Message> messages, GetBatchRemoteUltraGroupMessageCallback callback) {
                throw new UnsupportedOperationException("m1 is not marshalled across processes");
            }
            @Override
            public void m3(Conversation conversation, List<String> texts, long value, int number, boolean flag, GetMessageWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("m3 is not marshalled across processes");
            }
            @Override
            public boolean m4(List<Message> messages) {
                throw new UnsupportedOperationException("m4 is not marshalled across processes");
            }
            @Override
            public List<Message> m5(String text, int number, String text2, long value, int number2, int number3) {
                throw new UnsupportedOperationException("m5 is not marshalled across processes");
            }
            @Override
            public void n0(String text, String text2, OperationCallback callback) {
                throw new UnsupportedOperationException("n0 is not marshalled across processes");
            }
            @Override
            public void n2(String text, String text2, String[] texts, SendReadReceiptMessageCallback callback) {
                throw new UnsupportedOperationException("n2 is not marshalled across processes");
            }
            @Override
            public int n3(int number, String text, String text2) {
                throw new UnsupportedOperationException("n3 is not marshalled across processes");
            }
            @Override
            public int n4() {
                throw new UnsupportedOperationException("n4 is not marshalled across processes");
            }
            @Override
            public void n5(String text, byte[] bytes, OperationCallback callback) {
                throw new UnsupportedOperationException("n5 is not marshalled across processes");
            }
            @Override
            public String o0() {
                throw new UnsupportedOperationException("o0 is not marshalled across processes");
            }
            @Override
            public Message o1(int number, String text, String text2) {
                throw new UnsupportedOperationException("o1 is not marshalled across processes");
            }
            @Override
            public int o3(String text, int[] numbers, boolean flag) {
                throw new UnsupportedOperationException("o3 is not marshalled across processes");
            }
            @Override
            public void o4(String text, int number, int number2, OperationCallback callback) {
                throw new UnsupportedOperationException("o4 is not marshalled across processes");
            }
            @Override
            public void p0(String text, String text2, long value, int number, GetUltraGroupUnreadMentionedDigestsCallback callback) {
                throw new UnsupportedOperationException("p0 is not marshalled across processes");
            }
            @Override
            public void cancelAllDownloadMediaMessage(OperationCallback callback) {
                throw new UnsupportedOperationException("cancelAllDownloadMediaMessage is not marshalled across processes");
            }
            @Override
            public List<Message> p3(String text, int number, String text2, long value, long value2, int number2, int number3) {
                throw new UnsupportedOperationException("p3 is not marshalled across processes");
            }
            @Override
            public void p4(Message message, DownloadMediaMessageCallback callback) {
                throw new UnsupportedOperationException("p4 is not marshalled across processes");
            }
            @Override
            public void p5(Conversation conversation, long value, OperationCallback callback) {
                throw new UnsupportedOperationException("p5 is not marshalled across processes");
            }
            @Override
            public boolean q1(int number, int number2) {
                throw new UnsupportedOperationException("q1 is not marshalled across processes");
            }
            @Override
            public boolean q4(String text, boolean flag) {
                throw new UnsupportedOperationException("q4 is not marshalled across processes");
            }
            @Override
            public boolean r0(Conversation conversation, String text) {
                throw new UnsupportedOperationException("r0 is not marshalled across processes");
            }
            @Override
            public List<Conversation> r1(int[] numbers) {
                throw new UnsupportedOperationException("r1 is not marshalled across processes");
            }
            @Override
            public void r2(Message message, IDownloadMediaCallback callback) {
                throw new UnsupportedOperationException("r2 is not marshalled across processes");
            }
            @Override
            public List<Conversation> r3(String text, long value, int number) {
                throw new UnsupportedOperationException("r3 is not marshalled across processes");
            }
            @Override
            public void r4(int number, String text, String text2, List<String> texts, GetMessageWithProcessCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("r4 is not marshalled across processes");
            }
            @Override
            public void s0(int number, String text, String text2, LongCallback callback) {
                throw new UnsupportedOperationException("s0 is not marshalled across processes");
            }
            @Override
            public boolean s1(String text) {
                throw new UnsupportedOperationException("s1 is not marshalled across processes");
            }
            @Override
            public boolean s2(String text) {
                throw new UnsupportedOperationException("s2 is not marshalled across processes");
            }
            @Override
            public void s3(String text, String text2, long value, OperationCallback callback) {
                throw new UnsupportedOperationException("s3 is not marshalled across processes");
            }
            @Override
            public void s4(String text, OperationCallback callback) {
                throw new UnsupportedOperationException("s4 is not marshalled across processes");
            }
            @Override
            public boolean t0(Conversation conversation) {
                throw new UnsupportedOperationException("t0 is not marshalled across processes");
            }
            @Override
            public void t1(String text, String text2, boolean flag, byte[] bytes, int number, IRTCSignalingCallback callback) {
                throw new UnsupportedOperationException("t1 is not marshalled across processes");
            }
            @Override
            public void t3(int number, String text, String text2, StringCallback callback) {
                throw new UnsupportedOperationException("t3 is not marshalled across processes");
            }
            @Override
            public void t4(int number, String text, LongCallback callback) {
                throw new UnsupportedOperationException("t4 is not marshalled across processes");
            }
            @Override
            public int u1() {
                throw new UnsupportedOperationException("u1 is not marshalled across processes");
            }
            @Override
            public void requestNav(String text, String text2, boolean flag, String text3) {
                throw new UnsupportedOperationException("requestNav is not marshalled across processes");
            }
            @Override
            public void u4(String text, OperationCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("u4 is not marshalled across processes");
            }
            @Override
            public void v1(String[] texts, int number) {
                throw new UnsupportedOperationException("v1 is not marshalled across processes");
            }
            @Override
            public Conversation v2(int number, String text, String text2) {
                throw new UnsupportedOperationException("v2 is not marshalled across processes");
            }
            @Override
            public void v3(List<String> texts, String text, OperationCallback callback) {
                throw new UnsupportedOperationException("v3 is not marshalled across processes");
            }
            @Override
            public TranslationInfo w0(int number, String text) {
                throw new UnsupportedOperationException("w0 is not marshalled across processes");
            }
            @Override
            public void w1(Conversation conversation, RemoteHistoryMsgOption option, ResultCallbackEx callback) {
                throw new UnsupportedOperationException("w1 is not marshalled across processes");
            }
            @Override
            public void w2(String text, IntegerCallback callback) {
                throw new UnsupportedOperationException("w2 is not marshalled across processes");
            }
            @Override
            public void w3(Message message, OperationCallback callback) throws RemoteException {
                throw new UnsupportedOperationException("w3 is not marshalled across processes");
            }
            @Override
            public void w4(String text, String text2, long value, OperationCallback callback) {
                throw new UnsupportedOperationException("w4 is not marshalled across processes");
            }
            @Override
            public int x2(String text) {
                throw new UnsupportedOperationException("x2 is not marshalled across processes");
            }
            @Override
            public int x4(Conversation conversation) {
                throw new UnsupportedOperationException("x4 is not marshalled across processes");
            }
            @Override
            public void y1(Map map, String text, OperationCallback callback) {
                throw new UnsupportedOperationException("y1 is not marshalled across processes");
            }
            @Override
            public void y2(String text, int number, OperationCallback callback) {
                throw new UnsupportedOperationException("y2 is not marshalled across processes");
            }
            @Override
            public boolean setConversationTopStatus(int number, String text, String text2, boolean flag, boolean flag2) {
                throw new UnsupportedOperationException("setConversationTopStatus is not marshalled across processes");
            }
            @Override
            public boolean z3() {
                throw new UnsupportedOperationException("z3 is not marshalled across processes");
            }
        }

        /**
         * Turns a binder into an IHandler. A null binder gives null, a binder whose local
         * interface is an IHandler gives that object directly with no parceling, and any other
         * binder is wrapped in a Proxy.
         */
        public static IHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface in the Stub
            // constructor, but only when the binder lives in this process. For a remote binder it
            // returns null.
            IInterface iin = obj.queryLocalInterface("io.rong.imlib.IHandler");
            // The instanceof test guards against a local interface registered under this
            // descriptor that does not implement IHandler. Such a binder is treated as remote.
            if (iin == null || !(iin instanceof IHandler)) {
                return new Proxy(obj);
            }
            return (IHandler) iin;
        }

        public static IHandler getDefaultImpl() {
            // Reads the Proxy's shared static fallback, which may be null.
            return Proxy.sDefaultImpl;
        }

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it directly and queryLocalInterface finds it.
            attachInterface(this, "io.rong.imlib.IHandler");
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own Binder, so it can be sent through writeStrongBinder as it is.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is the interface transaction: it is answered with the descriptor below.
            if (code != 1598968902) {
                // Each case must read exactly what the matching proxy wrote. An extra or missing
                // read shifts every later field of that transaction.
                switch (code) {
                    case 1:
                        // Every case checks the descriptor first. This also moves the read
                        // position past the header, so the argument reads that follow start at the
                        // right place.
                        data.enforceInterface("io.rong.imlib.IHandler");
                        x3();
                        // writeNoException puts the zero status that readException on the proxy
                        // side expects. Without it, a synchronous caller would misread the reply.
                        reply.writeNoException();
                        // True means handled, and nothing further is written for a void call.
                        return true;
                    case 2:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Reads the one-way connect call: option marker and body, two booleans, an int,
                        // then the callback binder. This is the same order as the proxy's connect. No
                        // reply is written because the proxy passes no reply parcel.
                        connect(data.readInt() != 0 ? ConnectOption.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0, data.readInt() != 0, data.readInt(),
                                ConnectStringCallback.Stub.asInterface(data.readStrongBinder()));
                        return true;
                    case 3:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        i0(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        registerMessageType(data.readString());
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        b2(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case 6: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Java evaluates arguments left to right, so the string is read before the
                        // boolean here. An int of 0 gives false, and any other value gives true.
                        int _result = h2(data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 7: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // createTypedArray reads a length and then, for each element, a marker and
                        // a body through Conversation.CREATOR. A length of -1 gives a null array.
                        int _result = V4(data.createTypedArray(Conversation.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 8: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The string and the int array are read in the order written. A null array
                        // arrives as null, and the handler's H0 receives it as such.
                        int _result = H0(data.readString(), data.createIntArray());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 9: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = o3(data.readString(), data.createIntArray(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 10: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = e1(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 11: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = n3(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 12:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Each callback goes back through its own type's Stub.asInterface.
                        setMessageReceiveListener(MessageCallback3.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 13:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        P0(ConnectionStatusListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 14:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        F1();
                        reply.writeNoException();
                        return true;
                    case 15:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The marker, the optional body and the int are all read inside one
                        // argument list, so their order rests on left-to-right evaluation. Moving
                        // a read into a local variable must keep that order.
                        connectWithOption(data.readInt() != 0 ? ConnectOption.CREATOR.createFromParcel(data) : null, data.readInt());
                        reply.writeNoException();
                        return true;
                    case 16: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The handler's result is held until the status header is written, because
                        // the header has to precede any result bytes.
                        Message _result = f5(data.readInt());
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            // Flag 1 is the return-value hint for Parcelable writers. The marker 1
                            // just before it tells the proxy's createFromParcel that a body
                            // follows.
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 17: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The same marker test as on the proxy side: 0 passes null to O, and a
                        // nonzero value builds the Message from the parcel.
                        Message _result = O(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 18:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The callback binder is read last, after the two strings, and converted
                        // through SendMessageCallback's own Stub.
                        N1(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null, data.readString(),
                                data.readString(), SendMessageCallback.SendMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 19:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Two separate marker reads decode the optional Message and the optional
                        // SendMessageOption. The option's marker comes only after both strings
                        // have been consumed.
                        sendMessage(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null, data.readString(),
                                data.readString(),
                                data.readInt() != 0 ? SendMessageOption.CREATOR.createFromParcel(data) : null,
                                SendMessageCallback.SendMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 20:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        a2(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null, data.readString(),
                                data.readString(), data.createStringArray(),
                                SendMessageCallback.SendMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 21:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        g3(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null, data.readString(),
                                data.readString(), data.createStringArray(),
                                data.readInt() != 0 ? SendMessageOption.CREATOR.createFromParcel(data) : null,
                                SendMessageCallback.SendMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 22:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        R3(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null, data.readString(),
                                data.readString(), SendMediaMessageCallback.SendMediaMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 23:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        k3(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null,
                                data.createStringArray(), data.readString(), data.readString(),
                                SendMediaMessageCallback.SendMediaMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 24: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The Conversation marker is read first and the int last, matching the
                        // single-argument-plus-count layout of this code.
                        List<Message> _result = K4(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data)
                                : null, data.readInt());
                        reply.writeNoException();
                        // writeTypedList writes the count and then a marker and body for each
                        // element. A null result is written as -1, and the receiver turns it back
                        // into null.
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 25: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Message> _result = c1(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data)
                                : null, data.readLong(), data.readInt());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 26:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        getOlderMessages(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readLong(), data.readInt(), IOnGetHistoryMessagesCallback.IOnGetHistoryMessagesCallbackStub.asInterface(data.readStrongBinder()));
                        return true;
                    case 27:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        f1(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readLong(), data.readInt(), ResultCallbackEx.ResultCallbackExStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 28:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        w1(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0 ? RemoteHistoryMsgOption.CREATOR.createFromParcel(data) : null,
                                ResultCallbackEx.ResultCallbackExStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 29:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        a3(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readLong(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 30:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        p5(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readLong(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 31:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        K0(data.readString(), GetUserStatusCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 32:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        A0(data.readInt(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 33:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        X2(data.createStringArrayList(), IntegerCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 34:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        N(SubscribeUserStatusCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 35:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        L2(data.readInt(), data.readString(), SetPushSettingCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 36: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = v0(data.readInt());
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 37: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Five reads in one expression: the marker and body, then a string, a
                        // long, an int, and an int read as a boolean.
                        List<Message> _result = T1(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data)
                                : null, data.readString(), data.readLong(), data.readInt(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 38:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        m3(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.createStringArrayList(), data.readLong(), data.readInt(),
                                data.readInt() != 0, GetMessageWithProcessCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 39: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Message> _result = H4(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data)
                                : null, data.createStringArrayList(), data.readLong(), data.readInt(),
                                data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 40: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = y4(data.createIntArray());
                        reply.writeNoException();
                        // The boolean result is written as 1 or 0, which the proxy's readInt() !=
                        // 0 turns back into the same value.
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 41:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // createTypedArray(Message.CREATOR) mirrors the proxy's writeTypedArray,
                        // and null elements keep their slots.
                        g4(data.readInt(), data.readString(), data.readString(),
                                data.createTypedArray(Message.CREATOR), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 42: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = K3(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 43: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = C1(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 44: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = t0(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 45: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = Q(data.readInt(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 46: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = S4(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 47: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = q1(data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 48: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        Message _result = B4(data.readString());
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 49:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        R(data.createIntArray(), data.readString(), data.readInt(),
                                GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 50: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Conversation> _result = V3();
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 51:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        Y2(data.readString(), data.readInt(), GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 52:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        d2(data.readInt(), GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 53: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Conversation> _result = r1(data.createIntArray());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 54:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        Y0(data.readString(), data.createIntArray(), data.readInt(),
                                GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 55:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        H3(data.createIntArray(), data.readLong(), data.readInt(), data.readString(),
                                data.readInt(), GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 56: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Conversation> _result = T4(data.createIntArray(), data.readString());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 57: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // A null Conversation from v2 is answered with marker 0 alone, so the
                        // reply has no body to read.
                        Conversation _result = v2(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 58: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = removeConversation(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 59: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = saveConversationDraft(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 60: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = O4(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 61: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = P3(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 62:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        s0(data.readInt(), data.readString(), data.readString(),
                                LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 63:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        k1(data.readInt(), data.readString(), data.readString(), data.readInt(),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 64: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The two trailing booleans are read as separate ints, in the order the
                        // handler's parameters declare them.
                        boolean _result = setConversationTopStatus(data.readInt(), data.readString(), data.readString(),
                                data.readInt() != 0, data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 65: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = x4(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 66: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = clearConversations(data.readString(), data.createIntArray());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 67:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        o4(data.readString(), data.readInt(), data.readInt(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 68:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        c2(OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 69:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setUltraGroupChannelListener(UltraGroupChannelListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 70: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = U(data.readInt(), data.readString(), data.readString(), data.readString(),
                                data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 71:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // createTypedArrayList(Group.CREATOR) reads a count and then a marker and
                        // body per Group. A count of -1 gives a null list.
                        d1(data.createTypedArrayList(Group.CREATOR), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 72:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        n0(data.readString(), data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 73:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        l5(data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 74:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        r2(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null,
                                IDownloadMediaCallback.IDownloadMediaCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 75:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        A2(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readInt(), data.readString(), IDownloadMediaCallback.IDownloadMediaCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 76:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        p4(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null,
                                DownloadMediaMessageCallback.DownloadMediaMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 77:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        F3(data.readString(), data.readString(), data.readString(), data.readString(),
                                IDownloadMediaFileCallback.IDownloadMediaFileCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 78:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        cancelSendMediaMessage(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null,
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 79:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        M2(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null,
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 80:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        w3(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null,
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 81:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        u4(data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 82: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = s2(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 83:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        getDownloadInfo(data.readString(), IResultCallback.IResultCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 84: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = s1(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 85:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        cancelAllDownloadMediaMessage(OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 86: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        long _result = H2();
                        reply.writeNoException();
                        reply.writeLong(_result);
                        return true;
                    }
                    case 87:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Reads a string, a byte array, another string, and then the Message
                        // marker and body, before the callback binder.
                        Z3(data.readString(), data.createByteArray(), data.readString(),
                                data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null,
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 88:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        N2(data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 89:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        h0(data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 90: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = Y(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 91: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = r0(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null,
                                data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 92: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = L3(data.readInt() != 0 ? Conversation.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 93:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        A4(StringCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 94:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        w2(data.readString(), IntegerCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 95:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        W3(data.readString(), StringCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 96:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        k5(data.readInt() != 0 ? UserData.CREATOR.createFromParcel(data) : null,
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 97: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = B2(data.readString(), data.readInt(), data.readString(), data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 98: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = A1(data.readInt(), data.readString(), data.readString(), data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 99: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        long _result = c3(data.readInt());
                        reply.writeNoException();
                        reply.writeLong(_result);
                        return true;
                    }
                    case 100:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        t3(data.readInt(), data.readString(), data.readString(),
                                StringCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 101: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = a0();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 102: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = isInitialized();
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 103: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = getCurrentUserId();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 104: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = getNavJson(data.readString());
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 105:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        requestNav(data.readString(), data.readString(), data.readInt() != 0, data.readString());
                        reply.writeNoException();
                        return true;
                    case 106:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        addNavigationObserver(NavigationObserver.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 107:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        g5(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 108: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // createByteArray returns a fresh copy of the bytes, or null when the
                        // sender wrote a length of -1.
                        boolean _result = a4(data.readInt(), data.createByteArray(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 109:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        V2(data.readInt(), data.readString(), data.readString(), data.readInt(),
                                data.readInt() != 0, data.readInt(), GetMessageWithProcessCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 110: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = i1(data.readString(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 111:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        j4(data.readString());
                        reply.writeNoException();
                        return true;
                    case 112:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        S3(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case 113:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        registerMessageTypes(data.createStringArrayList());
                        reply.writeNoException();
                        return true;
                    case 114: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Message> _result = S0(data.readString(), data.readInt(), data.readString(),
                                data.readString(), data.readInt(), data.readLong());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 115: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Message> _result = C4(data.readString(), data.readInt(), data.readString(),
                                data.readString(), data.readInt(), data.readLong());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 116: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Eight fields are read in strict order: two longs, then two ints, after
                        // the strings. A mismatch in width, long against int, would misalign every
                        // later read.
                        List<Message> _result = b0(data.readString(), data.readInt(), data.readString(),
                                data.readString(), data.readLong(), data.readLong(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 117: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<SearchConversationResult> _result = K2(data.readString(), data.createIntArray(),
                                data.createStringArray(), data.readString());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 118: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Message> _result = m5(data.readString(), data.readInt(), data.readString(),
                                data.readLong(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 119:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        E1(StringCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 120:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        updateRemoteInfo(data.readInt(), data.readString(), data.readString(), data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case 121: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        long _result = getServerTime();
                        reply.writeNoException();
                        reply.writeLong(_result);
                        return true;
                    }
                    case 122: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = o0();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 123:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        N3(data.readString(), LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 124:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        V(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 125: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        Message _result = o1(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 126: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = U2(data.readLong(), data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 127:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // No reply is written, because the proxy sends code 127 one-way with no
                        // reply parcel.
                        reconnect();
                        return true;
                    case 128:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // One-way as well: the handler runs p2 and nothing is written back.
                        p2();
                        return true;
                    case 129:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The boolean is read as an int, and no header follows, because the sender
                        // does not wait.
                        setPushEnabled(data.readInt() != 0);
                        return true;
                    case 130:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        k0(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 131: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = n4();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 132: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = L0();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 133:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        v4(UserProfileSettingListener.UserProfileSettingListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 134:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        J1(StatusListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 135:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        B3(StatusCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 136:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        logout();
                        reply.writeNoException();
                        return true;
                    case 137: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = k2();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 138:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        P2(data.readString());
                        reply.writeNoException();
                        return true;
                    case 139:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        solveServerHosts(data.readString(), SolveServerHostsCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 140:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setRLogProgressListener(IRLogOtherProgressCallback.IRLogOtherProgressCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 141: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = b4();
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 142: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = isConnected();
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 143: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = V1();
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 144:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The widest send decode: marker, Message, two strings, string array,
                        // option marker and option, boolean, then the callback. It matches the
                        // parameter order of O1.
                        O1(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null, data.readString(),
                                data.readString(), data.createStringArray(),
                                data.readInt() != 0 ? SendMessageOption.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0, SendMessageCallback.SendMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 145:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        j2(ContentUpdateCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 146: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = W4();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 147:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        onAppStateChanged(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case 148:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // readHashMap uses the class loader of this Stub's concrete class to
                        // resolve any Parcelable or Serializable values in the map. Values whose
                        // classes that loader cannot see would fail to unparcel.
                        y1(data.readHashMap(getClass().getClassLoader()), data.readString(),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 149:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        e5(data.readHashMap(getClass().getClassLoader()), data.readString(),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 150:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        v3(data.createStringArrayList(), data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 151:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        W(data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 152:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        M0(MessageExpansionListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 153:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        M1(IRTCHeartbeatListenerEx.IRTCHeartbeatListenerExStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 154:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        v1(data.createStringArray(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case 155: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The map is read last here, after the two strings, and is resolved with
                        // the same class loader as in the other map cases.
                        Map _result = Q3(data.readString(), data.readString(),
                                data.readHashMap(getClass().getClassLoader()));
                        reply.writeNoException();
                        // writeMap puts the handler's result back. A null map goes out as -1, and
                        // the proxy's readHashMap returns null.
                        reply.writeMap(_result);
                        return true;
                    }
                    case 156:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        O3(data.readHashMap(getClass().getClassLoader()));
                        reply.writeNoException();
                        return true;
                    case 157: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The list is rebuilt element by element through Message.CREATOR, so the
                        // handler receives new Message objects, not the sender's.
                        boolean _result = m4(data.createTypedArrayList(Message.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 158:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        e0(data.readInt() != 0 ? TagInfo.CREATOR.createFromParcel(data) : null,
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 159:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        s4(data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 160:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        g2(data.readInt() != 0 ? TagInfo.CREATOR.createFromParcel(data) : null,
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 161: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<TagInfo> _result = X1();
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 162: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The ConversationIdentifier marker decides whether c4 receives an object
                        // or null. The reply list follows the status header.
                        List<ConversationTagInfo> _result = c4(data.readInt() != 0
                                ? ConversationIdentifier.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 163: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = a1(data.readInt() != 0
                                ? ConversationIdentifier.CREATOR.createFromParcel(data) : null, data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 164:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // A string, then a typed list of ConversationIdentifier built through its
                        // CREATOR, then the callback binder.
                        j3(data.readString(), data.createTypedArrayList(ConversationIdentifier.CREATOR),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 165:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        R2(data.readString(), data.createTypedArrayList(ConversationIdentifier.CREATOR),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 166:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The identifier marker comes first, then a string list and the callback.
                        // This differs from j3 and R2, where the string comes first.
                        d3(data.readInt() != 0 ? ConversationIdentifier.CREATOR.createFromParcel(data) : null,
                                data.createStringArrayList(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 167: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Conversation> _result = r3(data.readString(), data.readLong(), data.readInt());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 168: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = S1(data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 169:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Reads a string, an identifier marker and body, then a boolean as an int,
                        // and finally the callback.
                        l1(data.readString(),
                                data.readInt() != 0 ? ConversationIdentifier.CREATOR.createFromParcel(data) : null,
                                data.readInt() != 0, OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 170: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = getConnectionStatus();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 171:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        n2(data.readString(), data.readString(), data.createStringArray(),
                                SendReadReceiptMessageCallback.SendReadReceiptMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 172:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        l0(data.readString(), data.readString(), data.readString(),
                                GetMessageReaderCallback.GetMessageReaderCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 173:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        J0(data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 174:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The boolean sits between the second string and the byte array. Moving it
                        // would make createByteArray read the flag as a length.
                        t1(data.readString(), data.readString(), data.readInt() != 0, data.createByteArray(),
                                data.readInt(), IRTCSignalingCallback.IRTCSignalingCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 175:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        q2(IRTCRoomEventListener.IRTCRoomEventListenerStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 176: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = Z(data.readString(), data.readInt(), data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 177: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = O0(data.readString(), data.readInt(), data.createStringArray(),
                                data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 178: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = I1(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 179: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = q4(data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 180:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        l4(data.readString(), data.readString(), LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 181:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        i4(data.readString(), data.readString(), data.readString(),
                                GetGroupMessageDeliverCallback.GetGroupMessageDeliverCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 182:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setWarningListener(WarningCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 183: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        long _result = X3(data.readString());
                        reply.writeNoException();
                        reply.writeLong(_result);
                        return true;
                    }
                    case 184:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        F2(ConnectStringCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 185: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = h5(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 186:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setUltraGroupReadTimeListener(UltraGroupReadTimeListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 187:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        d5(GetNotificationQuietHoursCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 188:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setUltraGroupMessageChangeListener(UltraGroupMessageChangeListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 189:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        s3(data.readString(), data.readString(), data.readLong(),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 190:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        L1(data.readString(), data.readString(), data.readInt(),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 191: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = U3(data.readString(), data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 192: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = f0(data.readString(), data.readString(), data.readLong());
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 193:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        w4(data.readString(), data.readString(), data.readLong(),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 194:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        n5(data.readString(), data.createByteArray(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 195:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        S2(data.createStringArrayList(), data.readString(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 196:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        m1(data.createTypedArrayList(Message.CREATOR), GetBatchRemoteUltraGroupMessageCallback.GetBatchRemoteUltraGroupMessageCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 197:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        U4(data.readInt(), data.readString(), data.readInt(), GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 198: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = x2(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 199: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = d0();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 200: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = u1();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 201:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setUltraGroupConversationListener(UltraGroupConversationListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 202:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setUltraGroupTypingStatusListener(UltraGroupTypingStatusListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 203:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // Decodes a nullable RCConfiguration with its CREATOR and passes it to
                        // updateConfiguration.
                        updateConfiguration(data.readInt() != 0 ? RCConfiguration.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 204: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The TranslationInfo result is written like the Message results: marker 1
                        // plus the body with the return-value flag, or marker 0 alone.
                        TranslationInfo _result = w0(data.readInt(), data.readString());
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    case 205:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        b3(data.readInt(), data.readString(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 206: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        boolean _result = z3();
                        reply.writeNoException();
                        reply.writeInt(_result ? 1 : 0);
                        return true;
                    }
                    case 207: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        String _result = getAppKey();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case 208:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        N0(data.readInt(), data.readString(), data.readString(),
                                LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 209:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        X0(data.readInt(), data.readString(), data.readInt(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 210:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        b5(data.readInt(), data.readInt(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 211:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        t4(data.readInt(), data.readString(), LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 212:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        F4(data.readInt(), LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 213:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        h3(data.readString(), LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 214:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        T3(data.readString(), data.readString(), LongCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 215:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        y2(data.readString(), data.readInt(), OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 216:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        M4(data.readString(), data.readString(), data.readInt(),
                                OperationCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 217:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        i2(data.createIntArray(), data.readInt(), GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 218:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        l2(data.createIntArray(), data.readLong(), data.readInt(), data.readInt(),
                                GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 219: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Message> _result = O2(data.readString(), data.readInt(), data.readString(),
                                data.readInt(), data.readLong());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 220: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<Message> _result = p3(data.readString(), data.readInt(), data.readString(),
                                data.readLong(), data.readLong(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 221: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        List<SearchConversationResult> _result = g0(data.readString(), data.createIntArray(),
                                data.createStringArray());
                        reply.writeNoException();
                        reply.writeTypedList(_result);
                        return true;
                    }
                    case 222:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        J3(data.readString(), data.readInt(), data.readInt(), GetConversationListWithProcessCallback.GetConversationListWithProcessCallbackStub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 223:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        setLogLevel(data.readInt());
                        reply.writeNoException();
                        return true;
                    case 224: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The two int arrays are read in order, first array first. Each may be
                        // null independently.
                        int _result = D1(data.createIntArray(), data.createIntArray());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 225: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = I3(data.createIntArray(), data.createIntArray());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 226: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = X4(data.readString(), data.createIntArray());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 227: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        int _result = b1(data.readString(), data.createIntArray());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case 228:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        p0(data.readString(), data.readString(), data.readLong(), data.readInt(),
                                GetUltraGroupUnreadMentionedDigestsCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 229:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        r4(data.readInt(), data.readString(), data.readString(), data.createStringArrayList(),
                                GetMessageWithProcessCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 230:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        h4(data.readString(), data.readString(), data.readString(),
                                GroupCallSignalCallBack.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 231:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        D3(MessageListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 232:
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // A marker of 0 passes null to setProxy, so the handler receives null when
                        // the caller sent no proxy.
                        setProxy(data.readInt() != 0 ? RCIMProxy.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 233: {
                        data.enforceInterface("io.rong.imlib.IHandler");
                        // The handler's current proxy goes back with the same marker encoding that
                        // setProxy used going in.
                        RCIMProxy _result = getProxy();
                        reply.writeNoException();
                        if (_result != null) {
                            reply.writeInt(1);
                            _result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    default:
                        // Unknown codes go to Binder.onTransact, which handles the system
                        // transactions it knows and returns false for the rest. That false is what
                        // triggers the proxy's fallback path.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // The descriptor is written without a status header, because the caller of this
            // transaction reads the reply directly as a string.
            reply.writeString("io.rong.imlib.IHandler");
            return true;
        }
    }
}
