/*
 * Holds one Boolean flag in LiveData that is created on the first setFlag call and stays null
 * until then.
 */
package app.brivimex;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public final class FlagViewModel extends ViewModel
{
	public MutableLiveData flagLiveData;

	public void setFlag(Boolean flag) {
		if (this.flagLiveData == null)
		{
			this.flagLiveData = new MutableLiveData();
		}
		this.flagLiveData.setValue(flag);
	}
}
