/*
 * Holds one subscription's identifiers read while Android50Sim loads, with -1000 marking ids that
 * were never filled in.
 */
package com.unicom.xiaowo.verify.sms;

class Android50SimLocalSimInfo
{
	public long subId = -1000L;
	public int slotId = -1000;
	public int mcc = 0;
	public int mnc = 0;
	public String displayName = "";

	@Override
	public String toString() {
		return String.format("subId:%d, slotId:%d", new Object[] { Long.valueOf(this.subId), Integer.valueOf(this.slotId) });
	}

	/**
	 * Accepts an entry only when both subId and slotId are non-negative; e.g. subId 3 with slotId
	 * -1000 is rejected.
	 */
	public boolean verify()
	{
		if (this.subId < 0L)
		{
			return false;
		}
		if (this.slotId < 0)
		{
			return false;
		}

		return true;
	}
}
