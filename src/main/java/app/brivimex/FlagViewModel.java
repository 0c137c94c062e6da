package app.brivimex;

import androidx.lifecycle.a1_2;
import androidx.lifecycle.e0_2;

public final class FlagViewModel extends a1_2
{
	public e0_2 flagLiveData;

	/**
	 * The live data is created on the first call, so it stays null until a flag is set.
	 */
	public void setFlag(Boolean flag) {
		if (this.flagLiveData == null)
		{
			this.flagLiveData = new e0_2();
		}
		this.flagLiveData.k(flag);
	}
}
