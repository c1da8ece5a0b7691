/*
 * Reuses ClassifyFragment, setting its inherited url to the type=new list page and its title.
 */
package com.draravia.yhup.fragment;

import com.draravia.yhup.R;
import com.draravia.yhup.common.COMMONURLYHUP;

/**
 * 新品：新上架商品的H5列表页，与分类页同样展示
 */
public class NewFragment extends ClassifyFragment {

	public NewFragment() {
		url = COMMONURLYHUP.LIST + "type=new";
		titleId = R.string.new_title;
	}
}
