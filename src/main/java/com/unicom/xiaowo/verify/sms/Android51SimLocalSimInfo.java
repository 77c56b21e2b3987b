/*
 * Holds one subscription's identifiers, including its phone id, read while Android51Sim loads.
 * -1000 marks values that were never filled in.
 */
package com.unicom.xiaowo.verify.sms;

class Android51SimLocalSimInfo
{
	public int subId = -1000;
	public int slotId = -1000;
	public int mcc = 0;
	public int mnc = 0;
	public String displayName = "";
	public int phoneId = -1000;

	@Override
	public String toString()
	{
		return String.format("subId:%d, slotId:%d", new Object[] { Integer.valueOf(this.subId), Integer.valueOf(this.slotId) });
	}

	/**
	 * Rejects the entry if any of subId, slotId or phoneId is negative, such as a phoneId still at
	 * -1000 after loading.
	 */
	public boolean verify()
	{
		if (this.subId < 0)
		{
			return false;
		}
		if (this.slotId < 0)
		{
			return false;
		}
		if (this.phoneId < 0)
		{
			return false;
		}

		return true;
	}
}
