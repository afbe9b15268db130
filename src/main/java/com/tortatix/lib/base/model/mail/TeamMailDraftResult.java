/*
 * Holds a team-mail draft returned under var and turns its loosely typed metadata into one of
 * thirteen typed parameter classes, chosen by the draft's type name. getMetaData passes type and
 * metadata to the Map overload of covert2MetaData, which writes the map back to JSON and reads it
 * into the matching Params class. A String overload does the same from raw JSON text. Both
 * overloads return an empty BaseMetaData instead of null when the input is null, the tag has no
 * case, or the JSON reader yields null.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.enums.EnTeamMailTag;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.util.JsonUtil;

import java.util.Map;

public class TeamMailDraftResult extends BaseResult {
	/**
	 * The draft carried by this response; its metadata stays an untyped Map until getMetaData
	 * converts it.
	 */
	public TeamMailDraft var;

	/**
	 * One draft: type selects which Params class the metadata is read into, while the other fields
	 * are carried as received.
	 */
	public static class TeamMailDraft {
		public String reason;
		// 审批类型，对应 EnTeamMailTag 的名称
		public String type;
		public String subject;
		public TeamMailBody sendEmailBody;
		/**
		 * Raw Map, so it holds whatever the JSON parser produced for the metadata object; only its
		 * JSON form matters, because covert2MetaData serializes it again before reading.
		 */
		public Map metadata;

		public String businessId;

		/**
		 * Recomputed on every call from the current type and metadata, with nothing cached, so
		 * changing either field changes the next result.
		 */
		public BaseMetaData getMetaData() {
			return covert2MetaData(type, metadata);
		}

		/**
		 * The map's keys must match the target class's field names, since the map is turned into
		 * JSON text and read back; for example, a RESIGN map with staff, position and resignDate
		 * keys fills a ParamsResign. A null map skips the tag lookup and yields an empty
		 * BaseMetaData.
		 */
		public static BaseMetaData covert2MetaData(String type, Map metaData) {
			BaseMetaData base = null;
			if (metaData != null) {
				EnTeamMailTag teamMailTagByName = EnTeamMailTag
						.getTeamMailTagByName(type);
				// The lookup result must be non-null, because switching on a null enum value
				// throws NullPointerException. Any tag without a case here leaves base null.
				switch (teamMailTagByName) {
				case ASK_TO_LEAVE:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsAskToLeave.class);
					break;
				case BUSINESS_TRIP:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsBusinessTrip.class);
					break;
				case FIX_ATTENDANCE:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsFixAttendance.class);
					break;
				case ASK_OVERTIME_WORK:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsAskOvertimeWork.class);
					break;
				case RECRUIT:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsRecruit.class);
					break;
				case TURN_POSITIVE:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsTurnPositive.class);
					break;
				case RESIGN:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsResign.class);
					break;
				case REIMBURSEMENT:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsReimburse.class);
					break;
				case PAYMENT:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsPayment.class);
					break;
				case CONTRACT_APPROVAL:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsContract.class);
					break;
				case TEAM_STAMP:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsStamp.class);
					break;
				case GOODS_BORROW:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsGoodsBorrow.class);
					break;
				case GOODS_BUY:

					base = JsonUtil.fromJson(JsonUtil.toJson(metaData),
							ParamsGoodsBuy.class);
					break;
				}
			}

			// This fallback keeps the return value non-null for a null map, an unhandled tag, or a
			// null from the JSON reader.
			if (base == null) {
				base = new BaseMetaData();
			}
			return base;
		}

		/**
		 * Uses the same tag-to-class mapping as the Map overload, but parses the text directly
		 * with no round trip; when adding a tag, keep the two case lists in step.
		 */
		public static BaseMetaData covert2MetaData(String type, String str) {
			BaseMetaData base = null;
			if (str != null) {
				EnTeamMailTag teamMailTagByName = EnTeamMailTag
						.getTeamMailTagByName(type);
				switch (teamMailTagByName) {
				case ASK_TO_LEAVE:

					base = JsonUtil.fromJson(str, ParamsAskToLeave.class);
					break;
				case BUSINESS_TRIP:

					base = JsonUtil.fromJson(str, ParamsBusinessTrip.class);
					break;
				case FIX_ATTENDANCE:

					base = JsonUtil
							.fromJson(str, ParamsFixAttendance.class);
					break;
				case ASK_OVERTIME_WORK:

					base = JsonUtil.fromJson(str,
							ParamsAskOvertimeWork.class);
					break;
				case RECRUIT:

					base = JsonUtil.fromJson(str, ParamsRecruit.class);
					break;
				case TURN_POSITIVE:

					base = JsonUtil.fromJson(str,
							ParamsTurnPositive.class);
					break;
				case RESIGN:

					base = JsonUtil.fromJson(str, ParamsResign.class);
					break;
				case REIMBURSEMENT:

					base = JsonUtil.fromJson(str, ParamsReimburse.class);
					break;
				case PAYMENT:

					base = JsonUtil.fromJson(str, ParamsPayment.class);
					break;
				case CONTRACT_APPROVAL:

					base = JsonUtil.fromJson(str, ParamsContract.class);
					break;
				case TEAM_STAMP:

					base = JsonUtil.fromJson(str, ParamsStamp.class);
					break;
				case GOODS_BORROW:

					base = JsonUtil.fromJson(str,
							ParamsGoodsBorrow.class);
					break;
				case GOODS_BUY:

					base = JsonUtil.fromJson(str, ParamsGoodsBuy.class);
					break;
				}
			}

			// Gives the same non-null guarantee as the Map overload.
			if (base == null) {
				base = new BaseMetaData();
			}
			return base;
		}
	}

	/**
	 * Shared return type for both converters; a plain BaseMetaData, rather than a subclass, is
	 * what they return when no typed parameters were produced.
	 */
	public static class BaseMetaData {
	}

	/**
	 * Leave request: start and end times, each paired with a period string kept as text.
	 */
	public static class ParamsAskToLeave extends BaseMetaData {
		public long startTime;
		public String startDayPeroid;
		public long endTime;
		public String endDayPeroid;
	}

	public static class ParamsBusinessTrip extends BaseMetaData {
		public long startTime;
		public long endTime;
		public String transportation;
		public String departure;
		public String destination;
	}

	/**
	 * Attendance fix: the date is a long, but the start and end times are strings, unlike the long
	 * times in the other Params classes.
	 */
	public static class ParamsFixAttendance extends BaseMetaData {
		public long date;
		public String startTime;
		public String endTime;
	}

	public static class ParamsAskOvertimeWork extends BaseMetaData {
		public long startTime;
		public long endTime;
	}

	public static class ParamsRecruit extends BaseMetaData {
		public String position;
		public long count;
		public long expectedDate;
	}

	public static class ParamsTurnPositive extends BaseMetaData {
		public String staff;
		public String department;
		public String position;
		public long turnPositiveDate;
		public long entryDate;
	}

	public static class ParamsResign extends BaseMetaData {
		public String staff;
		public String position;
		public long resignDate;
	}

	/**
	 * Reimbursement: a text type, a long date and a double amount.
	 */
	public static class ParamsReimburse extends BaseMetaData {
		public String reimburseType;
		public long reimburseDate;
		public double amount;
	}

	public static class ParamsPayment extends BaseMetaData {
		public double amount;
		public String payee;
		public long payDate;
		public String payeeBank;
		public String payeeBankAccount;
		public String payWay;
	}

	// 合同用印
	public static class ParamsContract extends BaseMetaData {
		public String id; // 合同自定义编号
		public String name;
		public String counterpartCompany;
		public String counterpartManager;
		public String manager;
		public long contractDate;
	}

	// 团队用印
	public static class ParamsStamp extends BaseMetaData {
		public String stampType;
		public String fileName;
		public long fileCount;
		public long useDate;
	}

	// 领用物品
	public static class ParamsGoodsBorrow extends BaseMetaData {
		public long goodsCount;
		public String goodsName;
		public long borrowDate;
	}

	// 采购申请
	public static class ParamsGoodsBuy extends BaseMetaData {
		public long goodsCount;
		public String goodsType;
		public String goodsName;
		public long expectedUseDate;
		public double cost;
	}
}
