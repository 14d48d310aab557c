package alnoria.common.code;

import en.te.alnoria.R;

/**
 * Gives the web tab its resources: each id that it passes stands for the resource that its caller
 * uses; any other id comes back as it is.
 */
public class Const {

	/**
	 * Every case label must be a distinct constant, or the switch does not compile. An id outside
	 * these ten cases comes back unchanged, so a resource id passed directly still works.
	 */
	public static int GetResource(int id) {
		switch (id) {
			case R.attr.actionBarTabStyle: return R.layout.web;
			case R.dimen.abc_dropdownitem_text_padding_right: return R.id.web_view;
			case R.dimen.abc_edit_text_inset_bottom_material: return R.id.progress;
			case R.dimen.abc_dropdownitem_icon_width: return R.id.go;
			case R.dimen.abc_dropdownitem_text_padding_left: return R.id.stop;
			case R.dimen.abc_disabled_alpha_material_light: return R.id.address;
			case R.bool.mtrl_btn_textappearance_all_caps: return R.string.to_lang1;
			case R.bool.workmanager_test_configuration: return R.string.to_lang2;
			case R.animator.mtrl_extended_fab_change_size_expand_motion_spec: return R.drawable.to_lang1;
			case R.animator.mtrl_extended_fab_hide_motion_spec: return R.drawable.to_lang2;
			default: return id;
		}
	}
}
