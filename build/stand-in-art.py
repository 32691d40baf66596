#!/usr/bin/env python3
"""Stand-in art: every image that was added as a transparent 1x1 PNG for a missing one becomes one
solid shape. An XML shape where the code only shows it; a PNG of the size it needs where code decodes it as a
bitmap (BitmapFactory, Glide asBitmap/load, AMap BitmapDescriptorFactory) or where a button shows by its image alone
(then the PNG carries a word). PNGs are rendered at xxhdpi by StandInArt.java with the CJK font Robolectric's native
runtime ships (nativeruntime-dist-compat), nothing is fetched.
It also gives the added layouts' wordless buttons and empty image views a word or a shape (LAYOUT below).
Run from anywhere: python3 build/stand-in-art.py"""
import glob, os, re, subprocess, tempfile, zipfile
HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, '..', 'src', 'main', 'res')
# the CJK font Robolectric's native runtime ships (in the local Maven repository after a build)
JAR = glob.glob(os.path.expanduser('~/.m2/repository/org/robolectric/nativeruntime-dist-compat/*/nativeruntime-dist-compat-*.jar'))[0]
X, P = 'xml', 'png'
D, M = 'drawable', 'mipmap'
ART = {}
def xml(folder, name, shape, fill, stroke=None, size=None, corner=None, top_only=False, stroke_w=1):
    ART[name] = dict(folder=folder, kind=X, shape=shape, fill=fill, stroke=stroke, size=size, corner=corner, top_only=top_only,
                     stroke_w=stroke_w)
def png(folder, name, shape, fill, stroke, size, word='', text='#FFFFFF'):
    ART[name] = dict(folder=folder, kind=P, shape=shape, fill=fill, stroke=stroke, size=size, word=word, text=text)

# ---- drawable/
png(D, 'audio_img', 'oval', '#B0BEC5', None, (36, 36))                    # Glide asBitmap into the audio row's head
xml(D, 'bbs_time_circle', 'rect', '#E8F1FF', '#4697FE', corner=12)         # 领取 behind blue text
xml(D, 'ccc_corners20', 'rect', '#CCCCCC', corner=20)                      # signed in: grey
xml(D, 'change_userinfo_selected', 'rect', '#FF8A65', corner=20)           # enabled button
xml(D, 'change_userinfo_unselected', 'rect', '#E0E0E0', corner=20)         # disabled button
xml(D, 'ddd_corners360', 'oval', '#DDDDDD', size=(24, 24))                 # font size: not chosen
xml(D, 'ebeb_circle', 'oval', '#E0E0E0')                                   # muted team unread count
xml(D, 'f9_corners20', 'rect', '#EEEEEE', corner=20)                       # chosen row
xml(D, 'ff5a_corners18', 'rect', '#FF5A2E', corner=18)                     # 领取 in white text
xml(D, 'ff5a_corners20_stroke', 'rect', None, '#FF5A2E', corner=20)        # chosen exchange item
xml(D, 'ffa3_corners20_stroke', 'rect', None, '#BDBDBD', corner=20)        # other exchange items
xml(D, 'friend_info_card_bg_circle', 'rect', '#FFFFFF', corner=12)         # dialog window
png(D, 'gps_point', 'oval', '#1E88E5', '#FFFFFF', (16, 16))                # map: my location (BitmapDescriptor)
xml(D, 'icon_secret_text_left', 'oval', '#FFFFFF', '#5E35B1', size=(20, 20))   # secret text: lock mark on the mask
xml(D, 'icon_secret_voice_left', 'oval', '#FFFFFF', '#5E35B1', size=(20, 20))  # secret voice, received
xml(D, 'icon_secret_voice_right', 'oval', '#FFF3E0', '#E64A19', size=(20, 20)) # secret voice, sent
xml(D, 'main_corner13_stroke', 'rect', None, '#FF5A2E', corner=13)         # chosen search filter
xml(D, 'main_corners360', 'oval', '#FF5A2E', size=(24, 24))                # font size: chosen
xml(D, 'man_circle', 'rect', '#BBDEFB', corner=360)                        # sex and age: man
xml(D, 'nim_audio_animation_list_left', 'oval', '#43A047', size=(20, 20))  # voice playing
xml(D, 'nim_audio_animation_list_right', 'oval', '#2E7D32', size=(20, 20)) # voice playing
png(D, 'purple_pin', 'oval', '#8E24AA', '#FFFFFF', (24, 24))               # map marker (BitmapDescriptor)
xml(D, 'set_btn_circle', 'rect', '#FFCDD2', corner=20)                     # 注销 button
xml(D, 'verify_circle', 'oval', '#FF8A80')                                 # unread count
xml(D, 'white_corners10', 'rect', '#FFFFFF', '#E0E0E0', corner=10)         # signed day card
xml(D, 'white_corners20', 'rect', '#FFFFFF', corner=20)                    # dialog window
xml(D, 'white_top_radius_25', 'rect', '#FFFFFF', corner=25, top_only=True) # bottom sheet window
xml(D, 'woman_circle', 'rect', '#F8BBD0', corner=360)                      # sex and age: woman

# ---- mipmap-xxhdpi/: icons beside a label, indicators and backgrounds
xml(M, 'addblack', 'oval', '#424242', size=(20, 20))                       # beside 加入黑名单
xml(M, 'cancelblack', 'oval', '#FFFFFF', '#424242', size=(20, 20))         # beside 移除黑名单
xml(M, 'cancelfocus', 'oval', '#9E9E9E', size=(20, 20))                    # beside the follow label
xml(M, 'addfriend', 'oval', '#4CAF50', size=(20, 20))                      # beside 添加
png(M, 'adv_gold_flow', 'rect', '#FFE0B2', None, (320, 160))               # Glide: the ad's picture
xml(M, 'audio_right2', 'rect', '#FFCCBC', corner=12)                       # voice bubble
xml(M, 'audio_to_text_bg', 'rect', '#F5F5F5', '#E0E0E0', corner=8)         # voice as text
xml(M, 'biz_male_chain_1', 'oval', '#FFC107', size=(24, 24))               # ranks 1-3
xml(M, 'biz_male_chain_2', 'oval', '#B0BEC5', size=(24, 24))
xml(M, 'biz_male_chain_3', 'oval', '#BF8A5A', size=(24, 24))
xml(M, 'guanjun', 'oval', '#FFC107', size=(24, 24))
xml(M, 'yajun', 'oval', '#B0BEC5', size=(24, 24))
xml(M, 'jijun', 'oval', '#BF8A5A', size=(24, 24))
xml(M, 'block_default_head', 'oval', '#CFD8DC', size=(40, 40))             # image loader placeholders
xml(M, 'user_default_head30', 'oval', '#B0BEC5', size=(30, 30))
xml(M, 'nim_avatar_default', 'oval', '#CFD8DC', size=(40, 40))
xml(M, 'morenjiazai', 'rect', '#EEEEEE', size=(40, 40))
xml(M, 'morenjiazai_square', 'rect', '#E0E0E0', size=(40, 40))
xml(M, 'camera_album', 'rect', '#42A5F5', size=(40, 40), corner=8)        # chat actions, titled below
xml(M, 'collect_im', 'rect', '#FFB300', size=(40, 40), corner=8)
xml(M, 'emergency', 'rect', '#E53935', size=(40, 40), corner=8)
xml(M, 'heyue_action', 'rect', '#26A69A', size=(40, 40), corner=8)
xml(M, 'map_im', 'rect', '#66BB6A', size=(24, 24), corner=6)
xml(M, 'message_plus_file_pressed', 'rect', '#8D6E63', size=(40, 40), corner=8)
xml(M, 'photo_album', 'rect', '#AB47BC', size=(40, 40), corner=8)
xml(M, 'red_packet', 'rect', '#E53935', size=(36, 36), corner=6)
xml(M, 'red_packet_open', 'rect', '#FFCDD2', size=(36, 36), corner=6)      # opened envelope: pale
xml(M, 'red_packet_rev_hb', 'rect', '#EF5350', size=(36, 36), corner=6)
xml(M, 'red_packet_send_bg', 'rect', '#FF7043', corner=8)                  # envelope bubbles
xml(M, 'red_packet_send_left', 'rect', '#FFAB91', corner=8)
xml(M, 'red_packet_send_left_bg', 'rect', '#FF7043', corner=8)
xml(M, 'choice_blue_false', 'oval', '#FFFFFF', '#2196F3', size=(16, 16))   # report progress step
xml(M, 'choice_box_false', 'rect', '#FFFFFF', '#9E9E9E', size=(20, 20), corner=4)   # check boxes
xml(M, 'choice_box_true', 'rect', '#FF5A2E', size=(20, 20), corner=4)
xml(M, 'choice_box_white_true', 'rect', '#FFE0D6', '#FF5A2E', size=(20, 20), corner=4)
xml(M, 'choice_box_tick_false', 'oval', '#FFFFFF', '#9E9E9E', size=(20, 20))
xml(M, 'choice_box_tick_true', 'oval', '#FF5A2E', size=(20, 20))
xml(M, 'delete_user', 'oval', '#E53935', size=(20, 20))                    # left of the label
xml(M, 'map_logo', 'oval', '#66BB6A', size=(16, 16))
xml(M, 'pin', 'rect', '#FFB300', size=(16, 16), corner=4)
xml(M, 'friendempty', 'rect', '#ECEFF1', size=(120, 90), corner=12)       # empty lists
xml(M, 'null_article', 'rect', '#ECEFF1', size=(120, 90), corner=12)
xml(M, 'null_friend', 'rect', '#E8EAF6', size=(120, 90), corner=12)
xml(M, 'null_publish', 'rect', '#E0F2F1', size=(120, 90), corner=12)
xml(M, 'null_report', 'rect', '#FBE9E7', size=(120, 90), corner=12)
xml(M, 'icon_img', 'rect', '#42A5F5', size=(14, 14), corner=3)            # chat list: [image] [secret] [envelope] [share]
xml(M, 'icon_lock', 'rect', '#7E57C2', size=(14, 14), corner=3)
xml(M, 'icon_redpackge', 'rect', '#E53935', size=(14, 14), corner=3)
xml(M, 'icon_share', 'rect', '#26A69A', size=(14, 14), corner=3)
xml(M, 'integrate_big_gift_open', 'oval', '#FF7043', size=(24, 24))       # signed days
xml(M, 'integrate_redpack_open', 'oval', '#E53935', size=(24, 24))
xml(M, 'tick_red', 'oval', '#FF5A2E', size=(16, 16))
xml(M, 'logo', 'rect', '#FF5A2E', size=(48, 48), corner=10)              # app and notification icon
xml(M, 'man', 'oval', '#2196F3', size=(14, 14))
xml(M, 'woman', 'oval', '#EC407A', size=(14, 14))
xml(M, 'mi_audio_right', 'rect', '#D1C4E9', corner=12)                    # secret messages: purple
xml(M, 'mi_audio_to_text', 'rect', '#EDE7F6', corner=8)
xml(M, 'mi_left', 'rect', '#7E57C2', corner=12)
xml(M, 'mi_msg_text_left2', 'rect', '#7E57C2', corner=12)
xml(M, 'mi_text_right2', 'rect', '#D1C4E9', corner=12)
xml(M, 'text_right', 'rect', '#FFCCBC', corner=12)
xml(M, 'msg_audio_left', 'rect', '#FFFFFF', '#E0E0E0', corner=12)         # message bubbles
xml(M, 'msg_audio_right', 'rect', '#FFD9CC', corner=12)
xml(M, 'msg_left_item', 'rect', '#FFFFFF', '#E0E0E0', corner=12)
xml(M, 'msg_right_item', 'rect', '#FFD9CC', corner=12)
xml(M, 'msg_text_left1', 'rect', '#5C6BC0', corner=12)                    # received secret text is white
xml(M, 'msg_text_left2', 'rect', '#455A64', corner=12)
xml(M, 'report_ban', 'oval', '#E53935', size=(48, 48))                   # report results
xml(M, 'report_fail', 'oval', '#757575', size=(48, 48))
xml(M, 'report_understand', 'oval', '#43A047', size=(48, 48))
xml(M, 'report_wait', 'oval', '#FFB300', size=(48, 48))
xml(M, 'token_above_2000', 'oval', '#FFC107', size=(40, 40))             # token levels
xml(M, 'token_below_2000', 'oval', '#B0BEC5', size=(40, 40))
xml(M, 'token_below_1000', 'oval', '#BF8A5A', size=(40, 40))
xml(M, 'token_above_2000_small', 'oval', '#FFC107', size=(16, 16))
xml(M, 'token_below_2000_small', 'oval', '#B0BEC5', size=(16, 16))
xml(M, 'token_below_1000_small', 'oval', '#BF8A5A', size=(16, 16))
# ---- buttons that show by their image alone: a word on the shape
GREY, ORANGE = ('#FFFFFF', '#9E9E9E', '#616161'), ('#FF5A2E', None, '#FFFFFF')
def word(name, w, h, text, look, shape='round'):
    png(M, name, shape, look[0], look[1], (w, h), text, look[2])
word('article_keyboard', 24, 24, '键盘', ('#607D8B', None, '#FFFFFF'))
word('emoji', 24, 24, '表情', ('#FFCA28', None, '#4E342E'))
word('article_unzan', 24, 24, '赞', GREY)
word('article_zan', 24, 24, '已赞', ORANGE)                 # also decoded by the like animation
word('like', 40, 24, '赞', GREY)
word('unlike', 40, 24, '赞', GREY)
word('likenew', 40, 24, '已赞', ORANGE)
word('attention', 48, 24, '已关注', ('#E0E0E0', None, '#424242'))
word('unattention', 48, 24, '关注', ORANGE)
word('collect_false', 24, 24, '收藏', GREY)
word('collect_true', 24, 24, '收藏', ('#FFB300', None, '#FFFFFF'))   # the same word, filled
word('uncollect', 40, 24, '收藏', GREY)
word('collectnew', 40, 24, '已收藏', ('#FFB300', None, '#FFFFFF'))
word('show', 40, 24, '显示', ORANGE)                        # password shown
word('show_2', 40, 24, '显示', ORANGE)
word('no_show', 40, 24, '隐藏', ('#9E9E9E', None, '#FFFFFF'))
word('star_border_show', 24, 24, '★', ('#FFFFFF', '#FFB300', '#FFB300'), 'oval')
word('star_border_hide', 24, 24, '☆', ('#FFFFFF', '#BDBDBD', '#BDBDBD'), 'oval')
word('myworld_pulldown', 24, 24, '▼', ('#EEEEEE', None, '#616161'))
word('myworld_pullup', 24, 24, '▲', ('#EEEEEE', None, '#616161'))
word('nim_audio_animation_list_left_33', 24, 24, '语音', ('#90A4AE', None, '#FFFFFF'))   # voice: not playing; the voice key
# ---- added layouts: buttons and image views that showed nothing (no image, text or background, none set by code)
xml(D, 'tab_indicator', 'rect', '#FF5A2E', size=(16, 3))        # the chosen tab's underline
xml(D, 'pinned_dot', 'oval', '#FF5A2E', size=(8, 8))            # 置顶 chat
xml(D, 'business_badge', 'rect', '#1E88E5', size=(16, 16), corner=3)
xml(D, 'empty_slot', 'oval', '#FFFFFF', '#BDBDBD', size=(48, 48))
xml(D, 'sex_unknown', 'oval', '#BDBDBD', size=(14, 14))
xml(D, 'lottery_cover', 'rect', None, '#FF5A2E', stroke_w=3)  # the running highlight: a frame, the prize stays seen
word('label_clear', 40, 24, '清空', GREY)
word('label_publish', 40, 24, '发布', ORANGE)
word('label_close', 24, 24, '关闭', ('#757575', None, '#FFFFFF'), 'oval')
word('label_open', 64, 64, '开', ('#FFC107', None, '#5D4037'), 'oval')
word('label_my_coupon', 48, 24, '我的券', ORANGE)
word('label_delete', 24, 24, '删除', ('#E53935', None, '#FFFFFF'), 'oval')
word('label_add', 40, 24, '添加', ('#4CAF50', None, '#FFFFFF'))
word('label_comment', 24, 24, '评论', GREY)
word('label_confirm_change', 120, 40, '确认修改', ORANGE)
word('label_service', 40, 24, '客服', GREY)
word('label_login', 120, 40, '登录', ORANGE)
word('label_register', 120, 40, '注册', ORANGE)
word('label_ad', 240, 60, '广告', ('#FFE0B2', None, '#BF360C'), 'rect')
word('label_more', 24, 24, '更多', GREY)
word('label_back', 40, 24, '返回', GREY)
word('label_share', 40, 24, '分享', GREY)
word('label_report', 40, 24, '举报', GREY)
word('label_black', 48, 24, '黑名单', ('#424242', None, '#FFFFFF'))
word('label_remark', 40, 24, '备注', GREY)
for size_name, size_word in (('small', '小'), ('medium', '中'), ('large', '大')):  # over the font size dots
    word('label_' + size_name, 24, 24, size_word, (None, None, '#212121'))
xml(D, 'step_done', 'oval', '#2196F3', size=(16, 16))                  # report progress: a step passed
xml(D, 'loading_ring', 'oval', '#FFFFFF', '#FF5A2E', size=(32, 32))     # turned by the loading animations
LAYOUT = [  # layout, id, attribute, value
    ('activity_message', 'iv_emoji', 'src', '@mipmap/emoji'),            # was photo_album, shown wordless
    ('activity_message', 'iv_more', 'src', '@mipmap/label_more'),        # was red_packet, shown wordless
    ('activity_advisory_detail2', 'iv_detail_sex', 'src', '@drawable/sex_unknown'),
    ('activity_bbs_detail2', 'iv_detail_sex', 'src', '@drawable/sex_unknown'),
    ('activity_bbsmessage', 'iv_message_delete', 'src', '@mipmap/label_clear'),
    ('activity_block_invite', 'btn_agree', 'text', '同意'),
    ('activity_block_invite', 'btn_no', 'text', '拒绝'),
    ('activity_comment_detail', 'emoji_reply', 'src', '@mipmap/emoji'),
    ('activity_enter_apply_for', 'btn_commit', 'text', '提交'),
    ('activity_feed_back2', 'btn_feed_submit', 'text', '提交'),
    ('activity_forget2', 'btn_forget_affirm', 'text', '确定'),
    ('activity_get_vip_card', 'btn_commit', 'text', '领取'),
    ('activity_info_friends_info2', 'tv_info_p2p', 'text', '发消息'),
    ('activity_money_more_bill', 'iv_in', 'src', '@drawable/tab_indicator'),
    ('activity_money_more_bill', 'iv_out', 'src', '@drawable/tab_indicator'),
    ('activity_my_collect', 'iv_news', 'src', '@drawable/tab_indicator'),
    ('activity_my_collect', 'iv_busin', 'src', '@drawable/tab_indicator'),
    ('activity_my_collect', 'iv_text', 'src', '@drawable/tab_indicator'),
    ('activity_my_world', 'iv_choice_publish', 'src', '@mipmap/label_publish'),
    ('activity_open_rp', 'iv_close', 'src', '@mipmap/label_close'),
    ('activity_open_rp', 'iv_open_rp', 'src', '@mipmap/label_open'),
    ('activity_open_to_who', 'rb_publish_choice_all', 'text', '公开'),
    ('activity_open_to_who', 'rb_publish_choice_me', 'text', '私密'),
    ('activity_open_to_who', 'btn_finish', 'text', '完成'),
    ('activity_pay_qr', 'iv_wodequan', 'src', '@mipmap/label_my_coupon'),
    ('activity_publish', 'redact_preview', 'text', '预览'),
    ('activity_publish_bbs2', 'rb_publish_choice', 'text', '公开'),
    ('activity_publish_preview', 'preview_publish', 'text', '发布'),
    ('activity_publish_preview', 'preview_open', 'text', '谁可以看'),
    ('activity_publish_shop_info', 'btn_publish_shop', 'text', '发布'),
    ('activity_register', 'ivRegisterAgree', 'src', '@mipmap/choice_box_true'),
    ('activity_send_group_envelopes', 'btn_putin', 'text', '塞钱进红包'),
    ('activity_send_single_envelopes', 'btn_putin', 'text', '塞钱进红包'),
    ('activity_show_location_map', 'btn_navigation', 'text', '导航'),
    ('activity_token_detail', 'sub_below_1000', 'src', '@drawable/tab_indicator'),
    ('activity_token_detail', 'sub_below_2000', 'src', '@drawable/tab_indicator'),
    ('activity_token_detail', 'sub_above_2000', 'src', '@drawable/tab_indicator'),
    ('activity_user_publish', 'iv_all', 'src', '@drawable/tab_indicator'),
    ('activity_user_publish', 'iv_news', 'src', '@drawable/tab_indicator'),
    ('activity_user_publish', 'iv_busin', 'src', '@drawable/tab_indicator'),
    ('activity_zi_liao', 'btn_chat', 'text', '发消息'),
    ('activity_zi_liao', 'btn_pass', 'text', '通过'),
    ('activity_zi_liao', 'btn_nopass', 'text', '拒绝'),
    ('activity_zi_liao', 'btn_temporary', 'text', '临时会话'),
    ('add_enter_applyfor_images_item', 'iv_add_delete', 'src', '@mipmap/label_delete'),
    ('add_image_list_item2', 'iv_add_delete', 'src', '@mipmap/label_delete'),
    ('add_shop_cmment_imgs_item', 'iv_add_delete', 'src', '@mipmap/label_delete'),
    ('address_book_list_item', 'btn_add', 'background', '@mipmap/label_add'),
    ('chat_list_item', 'iv_top', 'src', '@drawable/pinned_dot'),
    ('delete_history_heard', 'iv_history_delete', 'src', '@mipmap/label_clear'),
    ('dialog_enterfor_send', 'btn_back', 'text', '返回'),
    ('dialog_share_send_succ', 'btn_stay', 'text', '留在本页'),
    ('dialog_share_send_succ', 'btn_vip_card', 'text', '查看会员卡'),
    ('dialog_share_send_succ', 'btn_quan', 'text', '知道了'),
    ('dynamic_content_list_footer', 'iv_comment', 'src', '@mipmap/label_comment'),
    ('fragment_forget', 'iv_forget_show', 'src', '@mipmap/no_show'),
    ('fragment_forget', 'iv_affirm_show', 'src', '@mipmap/no_show'),
    ('fragment_forget_password', 'btn_change', 'background', '@mipmap/label_confirm_change'),
    ('fragment_forget_password', 'iv_service', 'src', '@mipmap/label_service'),
    ('fragment_login2', 'btn_login_login', 'background', '@mipmap/label_login'),
    ('fragment_male_chain', 'iv_hot', 'src', '@drawable/tab_indicator'),
    ('fragment_male_chain', 'iv_news', 'src', '@drawable/tab_indicator'),
    ('fragment_male_chain', 'iv_busin', 'src', '@drawable/tab_indicator'),
    ('fragment_mine', 'iv_adv', 'src', '@mipmap/label_ad'),
    ('fragment_private_chain', 'iv_more', 'src', '@mipmap/label_more'),
    ('fragment_register2', 'btn_register', 'background', '@mipmap/label_register'),
    ('fragment_uw', 'iv_chat', 'src', '@drawable/tab_indicator'),
    ('fragment_uw', 'iv_block', 'src', '@drawable/tab_indicator'),
    ('friend_planet_item', 'iv_main_circle', 'src', '@drawable/empty_slot'),
    ('malechain_business_item', 'iv_busin', 'src', '@drawable/business_badge'),
    ('pop_textsize', 'iv_return', 'src', '@mipmap/label_back'),
    ('publish_ten_img_item', 'iv_del', 'src', '@mipmap/label_delete'),
    ('redact_list_head', 'iv_redact_head', 'src', '@mipmap/label_add'),
    # image views the code sets only on a tap or a state change: they start with the image of the first state
    ('fragment_register2', 'iv_choice', 'src', '@mipmap/choice_box_false'),
    ('fragment_login2', 'iv_choice', 'src', '@mipmap/choice_box_false'),
    ('activity_note_sync', 'iv_choice_delete', 'src', '@mipmap/choice_box_tick_true'),
    ('activity_note_sync', 'iv_choice_dynamic', 'src', '@mipmap/choice_box_tick_true'),
    ('activity_note_sync', 'iv_choice_news', 'src', '@mipmap/choice_box_tick_false'),
    ('activity_note_sync', 'iv_open', 'src', '@mipmap/choice_box_tick_true'),
    ('activity_note_sync', 'iv_visible', 'src', '@mipmap/choice_box_tick_false'),
    ('activity_note_sync', 'iv_invisible', 'src', '@mipmap/choice_box_tick_false'),
    ('activity_choice_who_see2', 'iv_open', 'src', '@mipmap/choice_box_true'),
    ('activity_choice_who_see2', 'iv_at', 'src', '@mipmap/choice_box_false'),
    ('activity_choice_who_see2', 'iv_can_see', 'src', '@mipmap/choice_box_false'),
    ('activity_choice_who_see2', 'iv_no_see', 'src', '@mipmap/choice_box_false'),
    ('activity_share_choice', 'iv_dynamic', 'src', '@mipmap/choice_box_tick_true'),
    ('activity_share_choice', 'iv_kuaixun', 'src', '@mipmap/choice_box_tick_false'),
    ('activity_my_world', 'iv_choice_type', 'src', '@mipmap/myworld_pulldown'),
    ('activity_get_vip_card', 'iv_man', 'src', '@mipmap/choice_box_true'),
    ('activity_get_vip_card', 'iv_woman', 'src', '@mipmap/choice_box_false'),
    ('activity_register', 'iv_register_show', 'src', '@mipmap/no_show'),
    ('activity_publish_shop_comment', 'star1', 'src', '@mipmap/star_border_show'),
    ('activity_publish_shop_comment', 'star2', 'src', '@mipmap/star_border_hide'),
    ('activity_publish_shop_comment', 'star3', 'src', '@mipmap/star_border_hide'),
    ('activity_publish_shop_comment', 'star4', 'src', '@mipmap/star_border_hide'),
    ('activity_publish_shop_comment', 'star5', 'src', '@mipmap/star_border_hide'),
    ('activity_article_details', 'iv_like', 'src', '@mipmap/article_unzan'),
    ('activity_article_details', 'iv_collect', 'src', '@mipmap/collect_false'),
    ('activity_business_details', 'iv_like', 'src', '@mipmap/article_unzan'),
    ('activity_business_details', 'iv_collect', 'src', '@mipmap/collect_false'),
    ('dynamic_content_list_footer', 'iv_like', 'src', '@mipmap/article_unzan'),
    ('activity_more_img_details', 'iv_detail_like', 'src', '@mipmap/unlike'),
    ('activity_more_img_details', 'iv_detail_collect', 'src', '@mipmap/uncollect'),
    ('activity_advisory_detail2', 'iv_detail_like', 'src', '@mipmap/unlike'),
    ('activity_advisory_detail2', 'iv_detail_collect', 'src', '@mipmap/uncollect'),
    ('activity_bbs_detail2', 'iv_detail_like', 'src', '@mipmap/unlike'),
    ('activity_bbs_detail2', 'iv_detail_collect', 'src', '@mipmap/uncollect'),
    ('activity_article_details', 'iv_emoji', 'src', '@mipmap/emoji'),
    ('activity_business_details', 'iv_emoji', 'src', '@mipmap/emoji'),
    ('activity_dynamic_details', 'iv_emoji', 'src', '@mipmap/emoji'),
    ('activity_single_comment', 'iv_emoji', 'src', '@mipmap/emoji'),
    ('more_comment_dialog', 'iv_emoji', 'src', '@mipmap/emoji'),
    ('friends_activity_right_pop', 'iv_focus', 'src', '@mipmap/unattention'),
    ('friends_activity_right_pop', 'iv_black', 'src', '@mipmap/addblack'),
    ('activity_font_size', 'iv_small', 'foreground', '@mipmap/label_small'),  # the dots the code sets: a word on top
    ('activity_font_size', 'iv_medium', 'foreground', '@mipmap/label_medium'),
    ('activity_font_size', 'iv_large', 'foreground', '@mipmap/label_large'),
    ('activity_report_details', 'iv_plan1', 'src', '@drawable/step_done'),
    ('activity_report_details', 'iv_plan2', 'src', '@drawable/step_done'),
    ('activity_note_sync', 'rl_to_dynamic', 'background', '@drawable/f9_corners20'),  # the chosen row at start
    ('activity_share_choice', 'share_dynamic', 'background', '@drawable/f9_corners20'),
    # never given an image by the code
    ('activity_change_password', 'iv_changePassword_del', 'src', '@mipmap/label_clear'),
    ('activity_change_password', 'iv_changePassword_del2', 'src', '@mipmap/label_clear'),
    ('activity_forget', 'iv_forget_del', 'src', '@mipmap/label_clear'),
    ('fragment_forget', 'iv_forget_del', 'src', '@mipmap/label_clear'),
    ('activity_register', 'iv_register_del', 'src', '@mipmap/label_clear'),
    ('activity_new_shop_details', 'iv_share', 'src', '@mipmap/label_share'),
    ('activity_friend_info', 'iv_add', 'src', '@mipmap/addfriend'),
    ('activity_zi_liao', 'iv_add', 'src', '@mipmap/addfriend'),
    ('activity_my_collect', 'iv_dynamic', 'src', '@drawable/tab_indicator'),
    ('activity_my_collect', 'iv_img', 'src', '@drawable/tab_indicator'),
    ('activity_user_publish', 'iv_dynamic', 'src', '@drawable/tab_indicator'),
    ('loding_dialog', 'load', 'src', '@drawable/loading_ring'),
    ('activity_web', 'web_upload', 'src', '@drawable/loading_ring'),
    ('friends_activity_right_pop', 'compile_pop_layout1', 'background', '@mipmap/label_delete'),
    ('friends_activity_right_pop', 'compile_pop_layout2', 'background', '@mipmap/label_black'),
    ('friends_activity_right_pop', 'compile_pop_layout3', 'background', '@mipmap/label_report'),
    ('friends_activity_right_pop', 'compile_pop_layout4', 'background', '@mipmap/unattention'),
    ('friends_activity_right_pop', 'compile_pop_layout5', 'background', '@mipmap/label_remark'),
] + [('activity_integrate_lottery', 'iv_cover%d' % i, 'src', '@drawable/lottery_cover') for i in range(1, 9)]
# empty Views and layouts the code clicks (rows, menu items, share targets): a word as their background
ROW_WORDS = {'contacts': '通讯录', 'choose_city': '选择城市', 'like': '点赞', 'font_size': '字号', 'ok': '确定',
             'change_avatar': '修改头像', 'license': '营业执照', 'permit': '许可证', 'next': '下一步', 'shop_info': '店铺信息',
             'shop_ads': '店铺广告', 'coupon_centre': '领券区', 'public': '公开', 'private': '私密', 'only_some': '指定可见',
             'hide_from': '不给谁看', 'alipay': '支付宝', 'wechat': '微信', 'all_see': '全部可见', 'remind': '提醒谁看',
             'agreement': '用户协议', 'job': '职业', 'area': '地区', 'sex': '性别', 'avatar': '头像', 'marriage': '婚姻状况',
             'age': '年龄', 'location': '所在地', 'industry': '行业', 'company': '公司名称', 'name': '名称', 'add_friend': '添加好友',
             'add_image': '添加图片', 'fold': '收起', 'cancel': '取消', 'wechat_friend': '微信好友', 'moments': '朋友圈',
             'weibo': '微博', 'qq': 'QQ', 'qzone': 'QQ空间', 'copy_link': '复制链接', 'forward': '转发', 'edit': '编辑',
             'image': '图片', 'text': '文字', 'divider': '分割线', 'search_friend': '搜索好友', 'follows': '关注与粉丝',
             'verify': '验证消息', 'my_block': '我的区块', 'my_world': '我的世界', 'male': '男', 'female': '女'}
for key, text in ROW_WORDS.items():
    wide = sum(0.6 if ch.isascii() else 1 for ch in text)
    look = ORANGE if key in ('ok', 'next') else (None, None, '#424242') if key in ('male', 'female') else GREY
    word('label_' + key, int(16 + 14 * wide), 28, text, look)
ROWS = [  # layout, id, word
    ('activity_add_friends2', 'll_address', 'contacts'), ('activity_advanced_search', 'rl_location_select', 'choose_city'),
    ('activity_advanced_team_member2', 'rl_delete', 'delete'),
    ('activity_advisory_detail2', 'll_detail_like', 'like'), ('activity_bbs_detail2', 'll_detail_like', 'like'),
    ('activity_more_img_details', 'll_detail_like', 'like'),
    ('activity_advisory_detail2', 'rl_textsize', 'font_size'), ('activity_bbs_detail2', 'rl_textsize', 'font_size'),
    ('activity_change_password', 'tv_changePassword_sure', 'ok'), ('activity_compile_team_info', 'rl_team_icon', 'change_avatar'),
    ('activity_enter_apply_for', 'rl_business_license', 'license'), ('activity_enter_apply_for', 'rl_business_permit', 'permit'),
    ('activity_forget', 'tv_forget_next', 'next'),
    ('activity_get_vip_card', 'll_man', 'male'), ('activity_get_vip_card', 'll_women', 'female'),
    ('activity_immap', 'rl_back', 'back'), ('activity_message', 'rl_back', 'back'), ('fragment_forget_password', 'rl_back', 'back'),
    ('activity_my_shop', 'rl_shop', 'shop_info'), ('activity_my_shops', 'rl_shop_publish', 'shop_ads'),
    ('activity_my_shops', 'rl_shop_details', 'shop_info'), ('activity_my_you_hui_quan', 'll_lingquanqu', 'coupon_centre'),
    ('activity_open_to_who', 'rl_publish_choice_all', 'public'), ('activity_open_to_who', 'rl_publish_choice_me', 'private'),
    ('activity_open_to_who', 'rl_publish_choice_appoint', 'only_some'), ('activity_open_to_who', 'rl_publish_choice_blacklist', 'hide_from'),
    ('activity_publish_advisory2', 'rb_publish_ali', 'alipay'), ('activity_publish_advisory2', 'rb_publish_wechat', 'wechat'),
    ('activity_publish_bbs2', 'rl_publish_choice_all', 'all_see'), ('activity_publish_bbs2', 'rl_publish_choice_appoint', 'only_some'),
    ('activity_publish_bbs2', 'rl_publish_choice_atlist', 'remind'), ('activity_publish_bbs2', 'rl_publish_choice_blacklist', 'hide_from'),
    ('activity_register', 'tv_register_service', 'agreement'),
    ('activity_renmai', 'rl_industry', 'job'), ('activity_renmai', 'rl_location', 'area'), ('activity_renmai', 'rl_sex', 'sex'),
    ('activity_user_info', 'rl_photo', 'avatar'), ('activity_user_info', 'rl_user_sex', 'sex'),
    ('activity_user_info', 'rl_user_marry', 'marriage'), ('activity_user_info', 'rl_user_age', 'age'),
    ('activity_user_info', 'rl_user_location', 'location'), ('activity_user_info', 'rl_user_industry', 'industry'),
    ('activity_user_info', 'rl_user_company', 'company'), ('activity_user_info', 'rl_user_name', 'name'),
    ('activity_zi_liao', 'll_add', 'add_friend'), ('add_enter_applyfor_images_item', 'rl_add', 'add_image'),
    ('add_image_list_item2', 'rl_add', 'add_image'), ('add_img', 'll_add_img', 'add_image'),
    ('address_person_list_item', 'address_person_add', 'add'), ('caidan_list_item', 'll_good', 'like'),
    ('dialog_show_toast', 'one_sure', 'ok'), ('fragment_private_chain', 'll_search', 'search_friend'),
    ('friend_list_head', 'll_shop_list', 'follows'), ('friend_list_head', 'rl_verify_message', 'verify'),
    ('friend_list_head', 'll_my_block', 'my_block'), ('friend_list_head', 'll_my_world', 'my_world'),
    ('nim_message_item_audio', 'rl_hide', 'fold'), ('nim_message_item_audio_left', 'rl_hide', 'fold'),
    ('pop_share', 'tv_cancel', 'cancel'), ('pop_share', 'way_WX', 'wechat_friend'), ('pop_share', 'way_wxPyq', 'moments'),
    ('pop_share', 'way_weibo', 'weibo'), ('pop_share', 'way_qq', 'qq'), ('pop_share', 'way_qqkj', 'qzone'),
    ('pop_share', 'way_fz', 'copy_link'), ('pop_share', 'way_delete', 'delete'), ('pop_share', 'way_share', 'forward'),
    ('pop_share', 'way_redact', 'edit'), ('redact_add_dialog', 'redact_add_img', 'image'),
    ('redact_add_dialog', 'redact_add_text', 'text'), ('redact_add_dialog', 'redact_add_line', 'divider'),
    ('redact_list_item', 'redact_item_del', 'delete'), ('redact_list_item', 'redact_item_add', 'add'),
    ('redact_list_item_line', 'redact_item_del', 'delete'), ('redact_list_item_line', 'redact_item_add', 'add'),
]
LAYOUT += [(lay, vid, 'background', '@mipmap/label_' + key) for lay, vid, key in ROWS]
# AdvancedSearchActivity sets these two backgrounds itself (a stroke when chosen, none otherwise): the word goes on top
LAYOUT += [('activity_advanced_search', vid, attr, val) for vid, key in (('ll_man', 'male'), ('ll_women', 'female'))
           for attr, val in (('foreground', '@mipmap/label_' + key), ('minWidth', '44dp'), ('minHeight', '28dp'))]
for lay, vid, attr, val in LAYOUT:
    p = '%s/layout/%s.xml' % (RES, lay)
    s = open(p, encoding='utf-8').read()
    m = re.search(r'(\n(\s*)android:id="@\+id/%s")' % vid, s)
    assert m, (lay, vid)
    tag_end = s.find('>', m.end())
    tag = s[m.start():tag_end]
    new = 'android:%s="%s"' % (attr, val)
    if 'android:%s=' % attr in tag:
        s = s[:m.start()] + re.sub(r'android:%s="[^"]*"' % attr, new, tag, count=1) + s[tag_end:]
    else:
        s = s[:m.end()] + '\n%s%s' % (m.group(2), new) + s[m.end():]
    open(p, 'w', encoding='utf-8').write(s)

def shape_xml(a):
    kind = 'oval' if a['shape'] == 'oval' else 'rectangle'
    out = ['<?xml version="1.0" encoding="utf-8"?>',
           '<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="%s">' % kind]
    if a.get('corner'):
        c = a['corner']
        out.append('    <corners android:topLeftRadius="%ddp" android:topRightRadius="%ddp" android:bottomLeftRadius="0dp" android:bottomRightRadius="0dp" />' % (c, c)
                   if a.get('top_only') else '    <corners android:radius="%ddp" />' % c)
    if a['fill']:
        out.append('    <solid android:color="%s" />' % a['fill'])
    if a['stroke']:
        out.append('    <stroke android:width="%ddp" android:color="%s" />' % (a['stroke_w'], a['stroke']))
    if a['size']:
        out.append('    <size android:width="%ddp" android:height="%ddp" />' % a['size'])
    out.append('</shape>')
    return '\n'.join(out) + '\n'

rows = []
for name, a in sorted(ART.items()):
    for old in glob.glob('%s/%s*/%s.*' % (RES, a['folder'], name)):
        os.remove(old)
    if a['kind'] == X:
        folder = 'drawable' if a['folder'] == D else 'mipmap-xxhdpi'
        open('%s/%s/%s.xml' % (RES, folder, name), 'w').write(shape_xml(a))
    else:
        folder = 'drawable-xxhdpi' if a['folder'] == D else 'mipmap-xxhdpi'
        rows.append('\t'.join(['%s/%s/%s.png' % (RES, folder, name), str(a['size'][0]), str(a['size'][1]),
                               a['shape'], a['fill'] or '', a['stroke'] or '', a['text'], a['word']]))
tmp = tempfile.mkdtemp()
open(os.path.join(tmp, 'png.tsv'), 'w').write('\n'.join(rows) + '\n')
zipfile.ZipFile(JAR).extract('fonts/NotoSansCJK-Bold.ttc', tmp)
subprocess.check_call(['java', os.path.join(HERE, 'StandInArt.java'), os.path.join(tmp, 'png.tsv'),
                       os.path.join(tmp, 'fonts', 'NotoSansCJK-Bold.ttc')])
left = [f for f in glob.glob(RES + '/*/*.png') if os.path.getsize(f) < 100]
print(len(ART), 'images;', 'still 1x1:', left)
