/*
 * Holds numeric status and error codes as string constants of decimal digits, grouped by numeric
 * band, and turns a code back into its symbolic name. getMQErrDescription(String) parses the text
 * and hands the number to getMQErrDescription(int). That switch returns the matching constant's
 * field name, or "system error: " plus the number when no case matches, while the string overload
 * returns a fixed error text when parsing fails. Every member is static and no state is kept, so
 * calls need no order.
 */
package com.zenlenia;

public class MQCode {

	// 0
	public final static String OK = "0";
	// 1
	public final static String ERR = "1";
	// 103
	public final static String E103SessionTimeOut = "103";

	// 1000 - 1999
	public final static String M1000GetMsg = "1000";
	/**
	 * Every constant below 6000, plus 6011 and 6202, has a case in getMQErrDescription(int) whose
	 * text is the constant's own field name. For example, getMQErrDescription(M1001PutMsg) parses
	 * "1001" and returns "M1001PutMsg". Because the codes are strings, comparing one with a
	 * received code needs equals, not ==.
	 */
	public final static String M1001PutMsg = "1001";

	// 2000 - 2999
	public final static String W2000OpenTooMuchFiles = "2000";

	// 3000 - 3099
	public final static String E3000CannotOpenQueue = "3000";
	/**
	 * This block is not contiguous: 3022 and 3024 to 3029 have no constant, and the int lookup
	 * turns them into, for example, "system error: 3022".
	 */
	public final static String E3001QueueNotExist = "3001";
	public final static String E3002CannotAccessQueue = "3002";
	public final static String E3003QueueExisted = "3003";
	public final static String E3004CannotCreateQueue = "3004";
	public final static String E3005HasNoWriteAuthorized = "3005";
	public final static String E3006HasNoReadAuthorized = "3006";
	public final static String E3007HasNoExecuteAuthorized = "3007";
	public final static String E3008CannotInitQueue = "3008";
	public final static String E3009ServerStop = "3009";
	public final static String E3010QueueGetSysError = "3010";
	public final static String E3011QueueGetTimeOut = "3011";
	public final static String E3012QueuePeekSysError = "3012";
	public final static String E3013QueuePeekTimeOut = "3013";
	public final static String E3014QueuePutMsgFull = "3014";
	public final static String E3015QueueIsClosed = "3015";
	public final static String E3016NotMsgQueue = "3016";
	public final static String E3017QueueReachMaxReaders = "3017";
	public final static String E3018QueueReachMaxWriters = "3018";
	public final static String E3019QueuePutTimeOut = "3019";
	public final static String E3020VerifyData = "3020";
	public final static String E3021UserNotExisted = "3021";
	public final static String E3023GroupNotExisted = "3023";
	public final static String E3030UserNotFind = "3030";
	public final static String E3031PasswordError = "3031";

	// 3090 - 3099
	public final static String E3090MsgSequence = "3090";
	/**
	 * 3090 to 3096 fall inside the wider 3000 to 3099 span noted above; the lookup matches single
	 * values only, so overlapping group comments have no effect on the result.
	 */
	public final static String E3091MsgSizeTooLarge = "3091";
	public final static String E3092MsgCRC = "3092";
	public final static String E3093MsgCompress = "3093";
	public final static String E3094MsgCrypt = "3094";
	public final static String E3095MsgDecompress = "3095";
	public final static String E3096MsgDecrypt = "3096";

	// 3100 - 3199
	public final static String E3100TransferPacket = "3100";
	public final static String E3101TransferPacketLength = "3101";
	public final static String E3102MsgPacket = "3102";
	public final static String E3103MsgPacketLength = "3103";
	public final static String E3104CannotConnectToServer = "3104";
	public final static String E3105CannotGetSocket = "3105";
	public final static String E3106CannotStartServer = "3106";
	public final static String E3107CannotStopServer = "3107";
	public final static String E3108InterruptWhenConnect = "3108";
	public final static String E3109InterruptWhenGet = "3109";
	public final static String E3110InterruptWhenPeek = "3110";
	public final static String E3111InterruptWhenPut = "3111";
	public final static String E3112InterruptWhenRecv = "3112";
	public final static String E3113InterruptWhenSend = "3113";
	public final static String E3114CannotRouteToServer = "3114";
	public final static String E3115NoRouteToServer = "3115";
	public final static String E3116MaxRouteStep = "3116";
	public final static String E3117InterruptWhenSleep = "3117";

	// 3150 - 3199
	public final static String E3150ChannelRead = "3150";
	/**
	 * 3118 to 3149 have no constant, so these channel codes follow directly after the interrupt
	 * codes that end at 3117.
	 */
	public final static String E3151ChannelSend = "3151";
	public final static String E3152ChannelSendLessData = "3152";
	public final static String E3153ChannelSendMoreData = "3153";
	public final static String E3154ChannelRemoteClosed = "3154";
	public final static String E3155ChannelLocalClosed = "3155";
	public final static String E3156ChannelRemoteClosedAndRecvLessData = "3156";
	public final static String E3157ChannelRemoteClosedAndSendLessData = "3157";
	public final static String E3158NewMemoryWhenReceiveData = "3158";

	// 3200 - 3299
	public final static String E3200CmdSyntaxError = "3200";
	public final static String E3201CmdLessData = "3201";
	public final static String E3202CmdCannotPerform = "3202";

	// 3300 - 3399
	public final static String E3300XMLFormatMoreElement = "3300";
	public final static String E3301XMLFormatNoElement = "3301";
	public final static String E3302XMLFileFormat = "3302";
	public final static String E3303XMLCommandFormat = "3303";

	// 3400 - 3499
	public final static String E3401CannotOpenFile = "3401";
	public final static String E3402FileWrite = "3402";
	public final static String E3403FileSeek = "3403";
	public final static String E3404FileRead = "3404";

	// 3410 - 3429
	public final static String E3410OSOpenFile = "3410";
	public final static String E3411OSFlushFile = "3411";
	public final static String E3412OSReadFile = "3412";
	public final static String E3413OSWriteFile = "3413";
	public final static String E3414OSSeekFile = "3414";
	public final static String E3415OSTellFile = "3415";
	public final static String E3416OSInitFile = "3416";
	public final static String E3417OSRenameFile = "3417";
	public final static String E3420OSNoMemory = "3420";

	// 3430 - 3439
	public final static String E3430OSNoDisk = "3430";

	// 3500 - 3599
	public final static String E3500MQSBadArgument = "3500";
	/**
	 * 3501 to 3517 and 3519 have no constant, and the lookup gives the default text for them.
	 */
	public final static String E3518MSGNotFound = "3518";

	// 3520 - 3539
	public final static String E3520FMMNoNode = "3520";
	public final static String E3521FMMBadFormat = "3521";
	public final static String E3522FMMNotReady = "3522";
	public final static String E3523FMMNotGetLogFileName = "3523";
	public final static String E3524FMMAddressNotExist = "3524";
	public final static String E3525FMMAddressDuplication = "3525";
	public final static String E3526FMMNoSpace = "3526";
	public final static String E3527FMMAddSpace = "3527";
	public final static String E3528FMMSpaceFull = "3528";
	public final static String E3529FMMMsgNotFound = "3529";
	public final static String E3530SMMBadFormat = "3530";
	public final static String E3531SMMNotReady = "3531";
	public final static String E3532SMMMsgTooBig = "3532";
	public final static String E3533SMMTruncateFile = "3533";
	/**
	 * This shares the descriptive suffix of E3533SMMTruncateFile, but the two lookups still differ
	 * because the returned text starts with the digits: "E3533SMMTruncateFile" and
	 * "E3534SMMTruncateFile".
	 */
	public final static String E3534SMMTruncateFile = "3534";
	public final static String E3535SMMPutMsg = "3535";
	public final static String E3536SMMGetMsg = "3536";
	public final static String E3537SMMPackFile = "3537";
	public final static String E3538SMMRecoveryFile = "3538";

	// 3540 - 3549
	public final static String E3540FMLEndFixMsgLog = "3540";
	public final static String E3541FMLMapFixMsgLog = "3541";
	public final static String E3542FMLNotReady = "3542";
	public final static String E3543FMLBadLogLine = "3543";
	public final static String E3544FMLBadPhisicalLog = "3544";
	/**
	 * These two carry the FMM prefix although declared in the FML group; the lookup keys on the
	 * number alone, so grouping and declaration order change nothing.
	 */
	public final static String E3547FMMReadTruncate = "3547";
	public final static String E3548FMMWriteTooBig = "3548";

	// 4000 - 4099
	public final static String E4000NullPointer = "4000";
	public final static String E4001Point2FreeObject = "4001";
	public final static String E4002InitXMLSystem = "4002";
	public final static String E4003InitMQSystem = "4003";
	public final static String E4004MissXMLCfgFile = "4004";
	/**
	 * 4005 has no constant, so getMQErrDescription(4005) returns "system error: 4005".
	 */
	public final static String E4006OpenMode = "4006";

	// 6000 - 6029
	public final static String E6000Login = "6000";
	/**
	 * From here through 6201, only E6011TopicIsOpened and E6202DurableQueueIsNotPublished have a
	 * case in getMQErrDescription(int). The others reach its default, so E6010OpenQueue comes back
	 * as "system error: 6010".
	 */
	public final static String E6010OpenQueue = "6010";
	public final static String E6011TopicIsOpened = "6011";
	public final static String E6012SendAckMsg = "6012";
	public final static String E6020Put = "6020";
	public final static String E6021Get = "6021";
	public final static String E6022Peek = "6022";
	public final static String E6024RecvMessaage = "6024";
	public final static String E6025SendMessaage = "6025";

	// 6030 - 6039
	public final static String E6030TransactionBegin = "6030";
	/**
	 * Passing this constant to the string lookup gives "system error: 6031", not the field name.
	 */
	public final static String E6031TransactionCommit = "6031";
	public final static String E6032TransactionRollback = "6032";

	// 6200 - 6209
	public final static String E6200QueueIsNotPublished = "6200";

	// 6202 - 6202
	public final static String E6202DurableQueueIsNotPublished = "6202";

	// 6201 - 6201
	public final static String E6201CannotOpenWithReadAndWriteMode = "6201";

	/**
	 * All members are static, so an instance carries no state; this constructor only lets one be
	 * created.
	 */
	public MQCode()
	{
		
	}

	/**
	 * Parses the code as a decimal int and delegates. A leading zero or sign still parses, so
	 * "03001" gives "E3001QueueNotExist". Text that does not parse, such as "30A1", " 3000" with a
	 * space, or null, is caught, and the caller gets a string rather than the parse exception.
	 */
	public static String getMQErrDescription(String strCode)
	{
		try
		{
			return getMQErrDescription(Integer.parseInt(strCode));
		}catch(Exception ex)
		{
			// The input is appended as given, so a null code yields "getMQErrDescription
			// error:null" and "30A1" yields "getMQErrDescription error:30A1".
			return "getMQErrDescription error:" + strCode;
		}
	}

	/**
	 * Matches by exact value with no range logic. A number inside a documented band but without
	 * its own case, a negative number, or a code above 6202 falls to default instead of taking a
	 * band name.
	 */
	public static String getMQErrDescription(int err)
	{
		// The empty starting value never reaches the caller, because every case and the default
		// assign a new value before the return.
		String str = "";
		switch(err){
			// 0 and 1 are the values of OK and ERR, so the generic success and failure codes
			// resolve like any other constant.
			case 0:
				str = "OK";
				break;
			case 1:
				str = "ERR";
				break;
			case 1000:
				str = "M1000GetMsg";
				break;
			case 1001:
				str = "M1001PutMsg";
				break;
			case 2000:
				str = "W2000OpenTooMuchFiles";
				break;
			case 3000:
				str = "E3000CannotOpenQueue";
				break;
			case 3001:
				str = "E3001QueueNotExist";
				break;
			case 3002:
				str = "E3002CannotAccessQueue";
				break;
			case 3003:
				str = "E3003QueueExisted";
				break;
			case 3004:
				str = "E3004CannotCreateQueue";
				break;
			case 3005:
				str = "E3005HasNoWriteAuthorized";
				break;
			case 3006:
				str = "E3006HasNoReadAuthorized";
				break;
			case 3007:
				str = "E3007HasNoExecuteAuthorized";
				break;
			case 3008:
				str = "E3008CannotInitQueue";
				break;
			case 3009:
				str = "E3009ServerStop";
				break;
			case 3010:
				str = "E3010QueueGetSysError";
				break;
			case 3011:
				str = "E3011QueueGetTimeOut";
				break;
			case 3012:
				str = "E3012QueuePeekSysError";
				break;
			case 3013:
				str = "E3013QueuePeekTimeOut";
				break;
			case 3014:
				str = "E3014QueuePutMsgFull";
				break;
			case 3015:
				str = "E3015QueueIsClosed";
				break;
			case 3016:
				str = "E3016NotMsgQueue";
				break;
			case 3017:
				str = "E3017QueueReachMaxReaders";
				break;
			case 3018:
				str = "E3018QueueReachMaxWriters";
				break;
			case 3019:
				str = "E3019QueuePutTimeOut";
				break;
			case 3020:
				str = "E3020VerifyData";
				break;
			case 3021:
				str = "E3021UserNotExisted";
				break;
			case 3023:
				str = "E3023GroupNotExisted";
				break;
			case 3030:
				str = "E3030UserNotFind";
				break;
			case 3031:
				str = "E3031PasswordError";
				break;
			// 3090 to 3096 are contiguous, so each value in that group resolves; 3097 to 3099
			// reach the default.
			case 3090:
				str = "E3090MsgSequence";
				break;
			case 3091:
				str = "E3091MsgSizeTooLarge";
				break;
			case 3092:
				str = "E3092MsgCRC";
				break;
			case 3093:
				str = "E3093MsgCompress";
				break;
			case 3094:
				str = "E3094MsgCrypt";
				break;
			case 3095:
				str = "E3095MsgDecompress";
				break;
			case 3096:
				str = "E3096MsgDecrypt";
				break;
			case 3100:
				str = "E3100TransferPacket";
				break;
			case 3101:
				str = "E3101TransferPacketLength";
				break;
			case 3102:
				str = "E3102MsgPacket";
				break;
			case 3103:
				str = "E3103MsgPacketLength";
				break;
			case 3104:
				str = "E3104CannotConnectToServer";
				break;
			case 3105:
				str = "E3105CannotGetSocket";
				break;
			case 3106:
				str = "E3106CannotStartServer";
				break;
			case 3107:
				str = "E3107CannotStopServer";
				break;
			case 3108:
				str = "E3108InterruptWhenConnect";
				break;
			case 3109:
				str = "E3109InterruptWhenGet";
				break;
			case 3110:
				str = "E3110InterruptWhenPeek";
				break;
			case 3111:
				str = "E3111InterruptWhenPut";
				break;
			case 3112:
				str = "E3112InterruptWhenRecv";
				break;
			case 3113:
				str = "E3113InterruptWhenSend";
				break;
			case 3114:
				str = "E3114CannotRouteToServer";
				break;
			case 3115:
				str = "E3115NoRouteToServer";
				break;
			case 3116:
				str = "E3116MaxRouteStep";
				break;
			case 3117:
				str = "E3117InterruptWhenSleep";
				break;
			// 3118 to 3149 have no case, so for example 3120 returns "system error: 3120".
			case 3150:
				str = "E3150ChannelRead";
				break;
			case 3151:
				str = "E3151ChannelSend";
				break;
			case 3152:
				str = "E3152ChannelSendLessData";
				break;
			case 3153:
				str = "E3153ChannelSendMoreData";
				break;
			case 3154:
				str = "E3154ChannelRemoteClosed";
				break;
			case 3155:
				str = "E3155ChannelLocalClosed";
				break;
			case 3156:
				str = "E3156ChannelRemoteClosedAndRecvLessData";
				break;
			case 3157:
				str = "E3157ChannelRemoteClosedAndSendLessData";
				break;
			case 3158:
				str = "E3158NewMemoryWhenReceiveData";
				break;
			case 3200:
				str = "E3200CmdSyntaxError";
				break;
			case 3201:
				str = "E3201CmdLessData";
				break;
			case 3202:
				str = "E3202CmdCannotPerform";
				break;
			case 3300:
				str = "E3300XMLFormatMoreElement";
				break;
			case 3301:
				str = "E3301XMLFormatNoElement";
				break;
			case 3302:
				str = "E3302XMLFileFormat";
				break;
			case 3303:
				str = "E3303XMLCommandFormat";
				break;
			// 3400 has no constant or case; the file group starts at 3401, and 3405 to 3409 also
			// fall to the default.
			case 3401:
				str = "E3401CannotOpenFile";
				break;
			case 3402:
				str = "E3402FileWrite";
				break;
			case 3403:
				str = "E3403FileSeek";
				break;
			case 3404:
				str = "E3404FileRead";
				break;
			case 3410:
				str = "E3410OSOpenFile";
				break;
			case 3411:
				str = "E3411OSFlushFile";
				break;
			case 3412:
				str = "E3412OSReadFile";
				break;
			case 3413:
				str = "E3413OSWriteFile";
				break;
			case 3414:
				str = "E3414OSSeekFile";
				break;
			case 3415:
				str = "E3415OSTellFile";
				break;
			case 3416:
				str = "E3416OSInitFile";
				break;
			case 3417:
				str = "E3417OSRenameFile";
				break;
			case 3420:
				str = "E3420OSNoMemory";
				break;
			// 3421 to 3429 and 3431 to 3499 have no case between these entries.
			case 3430:
				str = "E3430OSNoDisk";
				break;
			case 3500:
				str = "E3500MQSBadArgument";
				break;
			case 3518:
				str = "E3518MSGNotFound";
				break;
			// 3519 has no case, so the lookup jumps from 3518 straight to 3520.
			case 3520:
				str = "E3520FMMNoNode";
				break;
			case 3521:
				str = "E3521FMMBadFormat";
				break;
			case 3522:
				str = "E3522FMMNotReady";
				break;
			case 3523:
				str = "E3523FMMNotGetLogFileName";
				break;
			case 3524:
				str = "E3524FMMAddressNotExist";
				break;
			case 3525:
				str = "E3525FMMAddressDuplication";
				break;
			case 3526:
				str = "E3526FMMNoSpace";
				break;
			case 3527:
				str = "E3527FMMAddSpace";
				break;
			case 3528:
				str = "E3528FMMSpaceFull";
				break;
			case 3529:
				str = "E3529FMMMsgNotFound";
				break;
			case 3530:
				str = "E3530SMMBadFormat";
				break;
			case 3531:
				str = "E3531SMMNotReady";
				break;
			case 3532:
				str = "E3532SMMMsgTooBig";
				break;
			case 3533:
				str = "E3533SMMTruncateFile";
				break;
			case 3534:
				str = "E3534SMMTruncateFile";
				break;
			case 3535:
				str = "E3535SMMPutMsg";
				break;
			case 3536:
				str = "E3536SMMGetMsg";
				break;
			case 3537:
				str = "E3537SMMPackFile";
				break;
			case 3538:
				str = "E3538SMMRecoveryFile";
				break;
			case 3540:
				str = "E3540FMLEndFixMsgLog";
				break;
			case 3541:
				str = "E3541FMLMapFixMsgLog";
				break;
			case 3542:
				str = "E3542FMLNotReady";
				break;
			case 3543:
				str = "E3543FMLBadLogLine";
				break;
			case 3544:
				str = "E3544FMLBadPhisicalLog";
				break;
			// 3545 and 3546 have no constant or case, so they reach the default.
			case 3547:
				str = "E3547FMMReadTruncate";
				break;
			case 3548:
				str = "E3548FMMWriteTooBig";
				break;
			// No case lies between 3548 and 4000, so every value from 3549 to 3999 returns the
			// default text.
			case 4000:
				str = "E4000NullPointer";
				break;
			case 4001:
				str = "E4001Point2FreeObject";
				break;
			case 4002:
				str = "E4002InitXMLSystem";
				break;
			case 4003:
				str = "E4003InitMQSystem";
				break;
			case 4004:
				str = "E4004MissXMLCfgFile";
				break;
			case 4006:
				str = "E4006OpenMode";
				break;
			// Declaration order does not matter here: the switch lists 6011 and 6202 next to each
			// other, while 6000 to 6010, 6012 to 6032, 6200 and 6201 have no case.
			case 6011:
				str = "E6011TopicIsOpened";
				break;
			case 6202:
				str = "E6202DurableQueueIsNotPublished";
				break;
			// Worked example: err = 9999 gives "system error: 9999"; the number is appended in
			// decimal, and a negative input keeps its sign, as in "system error: -1".
			default:
				str = "system error: "+ err;
		}
		// The result is never null or empty, since each branch assigns a non-empty literal or a
		// concatenation.
		return str;
	}
}
