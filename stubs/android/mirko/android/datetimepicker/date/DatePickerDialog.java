// Stand-in for mirko's date-picker DatePickerDialog: a DialogFragment that shows the platform android.app.DatePickerDialog and hands the chosen date (month 0-based) to its listener.
package mirko.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * 日期选择对话框
 */
public class DatePickerDialog extends DialogFragment {

	/**
	 * 选定日期的回调，month 从 0 开始
	 */
	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int month, int day);
	}

	private OnDateSetListener onDateSetListener;
	private int year;
	private int month;
	private int day;

	public DatePickerDialog() {
	}

	/**
	 * 新建对话框，初始选中 year-month-day，month 从 0 开始
	 */
	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.onDateSetListener = listener;
		dialog.year = year;
		dialog.month = month;
		dialog.day = day;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new android.app.DatePickerDialog(getActivity(),
				new android.app.DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						year = y;
						month = m;
						day = d;
						if (onDateSetListener != null) {
							onDateSetListener.onDateSet(DatePickerDialog.this, y, m, d);
						}
					}
				}, year, month, day);
	}
}
