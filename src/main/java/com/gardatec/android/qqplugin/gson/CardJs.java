/*
 * Holds the parsed form of a JSON card configuration: a list of per-city card settings, a global
 * version number and a block of extra settings with page texts and links. The nested types mirror
 * the JSON nesting, so a mapper such as Gson fills CardJs, then its Ext, Page_doc, CityConfig,
 * CityConf, InstItem and InstSet objects, by matching field names to JSON keys. The types hold no
 * logic beyond toString, which prints the fields for logs. Each outer toString calls toString on
 * the objects it holds, so one call on CardJs prints the whole tree. A field absent from the JSON
 * keeps its Java default: 0 for an int, null for a string, list or map, or the initializer where
 * one is given.
 */
package com.gardatec.android.qqplugin.gson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardJs {

    /**
     * One entry per city, in JSON order; entries that share a city_code stay separate, since
     * nothing here merges them.
     */
    public List<CityConfig> data;

    /**
     * Marked transient, so Gson neither reads nor writes it, and it stays null after parsing;
     * nothing in this class fills it. As a LinkedHashMap it keeps insertion order once filled,
     * giving keyed lookup of CityConfig values.
     */
    public transient LinkedHashMap<String,CityConfig> dataObject;

    /**
     * Version of the whole configuration; it reads 0 when the JSON has no global_ver key, as any
     * primitive int here does.
     */
    public int global_ver;

    public Ext ext;

    /**
     * Settings shared across all cities: string settings, a logo map, the page texts and the link
     * entries.
     */
    public static class Ext {

        public int upload_crash_rdm;
        public String title_right_btn_text;
        public String url_refund;
        public String url_recharge_record;
        public String url_order_state;
        public String pay_white_list;
        public String go_disbund_list;
        public String card_info_url;
        /**
         * Keyed by the JSON object's own keys; toString below prints it whole through
         * Map.toString.
         */
        public Map<String, String> card_union_logo;

        public Page_doc page_doc;

        /**
         * Null when the JSON has no links key, and empty when the JSON array is empty.
         */
        public List<Link> links;

        /**
         * Prints every Ext field. Link has no toString of its own, so each link in the list prints
         * as its class name and hash code.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Ext{");
            sb.append("upload_crash_rdm=").append(upload_crash_rdm);
            sb.append(", title_right_btn_text='").append(title_right_btn_text).append('\'');
            sb.append(", url_recharge_record='").append(url_recharge_record).append('\'');
            sb.append(", url_refund='").append(url_refund).append('\'');
            sb.append(", url_order_state='").append(url_order_state).append('\'');
            sb.append(", pay_white_list='").append(pay_white_list).append('\'');
            sb.append(", go_disbund_list='").append(go_disbund_list).append('\'');
            sb.append(", card_info_url='").append(card_info_url).append('\'');

            sb.append(", card_union_logo=").append(card_union_logo).append('\'');

            sb.append(", page_doc=").append(page_doc).append('\'');
            sb.append(", links=").append(links);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Display texts, one String per text; a text missing from the JSON stays null, and toString
     * prints it as the word null.
     */
    public static class Page_doc {

        public String qb_tenpay_loading_text;

        public String qb_tenpay_bus_balance_rechare;
        public String qb_tenpay_bus_goto_recharge;
        public String qb_tebpay_bus_progress_dialog_text;


        public String qb_tenpay_bus_deposit_success_title;
        public String qb_tenpay_bus_deposit_success_msg;
        public String qb_tenpay_bus_deposit_success_msg2;


        public String qb_tenpay_bus_title;
        public String qb_tenpay_bus_redeposit_card_no;
        public String qb_tenpay_bus_feedback_title;
        public String qb_tenpay_bus_feedback_msg;

        public String qb_tenpay_bus_pay_mobile_unsupport;
        public String qb_tenpay_bus_pay_mobile_unsupport_link;

        public String qb_tenpay_bus_pay_card_unsupport;
        public String qb_tenpay_bus_pay_card_unsupport_link;

        public String qb_tenpay_bus_pay_qq_ver_low_unsupport;
        public String qb_tenpay_bus_pay_qq_ver_low_unsupport_link;

        public String qb_tenpay_bus_friends_yellow_tips;




        public String self_query_label_1;
        public String self_query_label_2;
        public String self_load_label_1;
        public String self_load_label_2;
        public String friend_query_label_1;
        public String friend_query_label_2;
        public String friend_load_label_1;
        public String friend_load_label_2;


        /**
         * Prints every text field in declaration order, so a log shows which texts the JSON left
         * unset.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Page_doc{");
            sb.append(", qb_tenpay_loading_text='").append(qb_tenpay_loading_text).append('\'');

            sb.append(", qb_tenpay_bus_balance_rechare='").append(qb_tenpay_bus_balance_rechare).append('\'');
            sb.append(", qb_tenpay_bus_goto_recharge='").append(qb_tenpay_bus_goto_recharge).append('\'');
            sb.append(", qb_tebpay_bus_progress_dialog_text='").append(qb_tebpay_bus_progress_dialog_text).append('\'');
            sb.append(", qb_tenpay_bus_deposit_success_title='").append(qb_tenpay_bus_deposit_success_title).append('\'');
            sb.append(", qb_tenpay_bus_deposit_success_msg='").append(qb_tenpay_bus_deposit_success_msg).append('\'');
            sb.append(", qb_tenpay_bus_deposit_success_msg2='").append(qb_tenpay_bus_deposit_success_msg2).append('\'');

            sb.append(", qb_tenpay_bus_title='").append(qb_tenpay_bus_title).append('\'');
            sb.append(", qb_tenpay_bus_redeposit_card_no='").append(qb_tenpay_bus_redeposit_card_no).append('\'');
            sb.append(", qb_tenpay_bus_feedback_title='").append(qb_tenpay_bus_feedback_title).append('\'');
            sb.append(", qb_tenpay_bus_feedback_msg='").append(qb_tenpay_bus_feedback_msg).append('\'');


            sb.append(", qb_tenpay_bus_pay_mobile_unsupport='").append(qb_tenpay_bus_pay_mobile_unsupport).append('\'');
            sb.append(", qb_tenpay_bus_pay_mobile_unsupport_link='").append(qb_tenpay_bus_pay_mobile_unsupport_link).append('\'');

            sb.append(", qb_tenpay_bus_pay_card_unsupport='").append(qb_tenpay_bus_pay_card_unsupport).append('\'');
            sb.append(", qb_tenpay_bus_pay_card_unsupport_link='").append(qb_tenpay_bus_pay_card_unsupport_link).append('\'');

            sb.append(", qb_tenpay_bus_pay_qq_ver_low_unsupport='").append(qb_tenpay_bus_pay_qq_ver_low_unsupport).append('\'');
            sb.append(", qb_tenpay_bus_pay_qq_ver_low_unsupport_link='").append(qb_tenpay_bus_pay_qq_ver_low_unsupport_link).append('\'');

            sb.append(", qb_tenpay_bus_friends_yellow_tips='").append(qb_tenpay_bus_friends_yellow_tips).append('\'');

            sb.append(", self_query_label_1='").append(self_query_label_1).append('\'');
            sb.append(", self_query_label_2='").append(self_query_label_2).append('\'');
            sb.append(", self_load_label_1='").append(self_load_label_1).append('\'');
            sb.append(", self_load_label_2='").append(self_load_label_2).append('\'');

            sb.append(", friend_query_label_1='").append(friend_query_label_1).append('\'');
            sb.append(", friend_query_label_2='").append(friend_query_label_2).append('\'');
            sb.append(", friend_load_label_1='").append(friend_load_label_1).append('\'');
            sb.append(", friend_load_label_2='").append(friend_load_label_2).append('\'');

            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Settings for one city's card, with its nested conf flags and inst lists. It is declared as
     * an inner, non-static class, so the language ties each instance to an enclosing CardJs
     * instance.
     */
    public class CityConfig {
        public int city_code;
        public int standard_code;
        public String city_name;
        public String service_name;
        public String card_name;
        /**
         * Set to an empty string rather than null whenever the constructor runs.
         */
        public String card_type = "";
        public String tel;
        public String terminal;
        /**
         * Kept as text; nothing here parses it into a number.
         */
        public String pay_amount;
        public int default_pay;
        public int doubt_step;// 1: 第一步报疑 2：第二步报疑
        public String logo_url;

        /**
         * 《公共服务类帐户功能注册协议》
         "<协议地址>"
         */
        public String registphone_title;
        public String registphone_agree;

        public String registphone_agree_url;

        /**
         * Null when the city entry has no conf object in the JSON.
         */
        public CityConf conf;

        /**
         * Groups of InstSet entries for this city, in JSON order.
         */
        public List<InstItem> inst;

        /**
         * Prints conf and inst by calling their own toString, so nested values show in full.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CityConfig{");
            sb.append("city_code=").append(city_code);
            sb.append(", standard_code=").append(standard_code);
            sb.append(", city_name='").append(city_name).append('\'');
            sb.append(", service_name='").append(service_name).append('\'');
            sb.append(", card_name='").append(card_name).append('\'');
            sb.append(", card_type='").append(card_type).append('\'');
            sb.append(", tel='").append(tel).append('\'');
            sb.append(", terminal='").append(terminal).append('\'');
            sb.append(", pay_amount='").append(pay_amount).append('\'');
            sb.append(", default_pay=").append(default_pay);
            sb.append(", doubt_step=").append(doubt_step);
            sb.append(", logo_url='").append(logo_url).append('\'');
            sb.append(", registphone_title='").append(registphone_title).append('\'');
            sb.append(", registphone_agree='").append(registphone_agree).append('\'');
            sb.append(", registphone_agree_url='").append(registphone_agree_url).append('\'');
            sb.append(", conf=").append(conf);
            sb.append(", inst=").append(inst);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Numeric switches and limits for one city, plus a few strings. The flags are ints rather than
     * booleans, so whatever number the JSON carries is kept as it is, and an absent key reads as
     * 0.
     */
    public static class CityConf {
        /**
         * 1银行卡充值，0直接上卡充值
         */
        public int recharge_flag;
        public int recharge_type;
        public int recharge_check;
        public int consume_check;

        /**
         * 余额上限
         */
        public int balance_limit;

        public int balance_limit_flg;
        /**
         * 绑定卡数量
         */
        public int bind_limit;

        public int unbind_limit;

        public int recharge_init;
        public String currency;
        public int redicard_count;
        /**
         * 退款开关
         */
        public int refund_flg;

        public int report_doubt_flg;

        /**
         * 日志开关
         */
        public int upload_flg;
        /**
         * 1. 上云
         */
        public int cloud_balance;

        /**
         * This is the only int in CityConf with a non-zero default. Gson builds this static nested
         * class through its implicit no-arg constructor, so when the JSON omits verify_pin the
         * value stays 1, while every other absent int reads 0.
         */
        public int verify_pin = 1;

        public int recharge_count;

        public int show_pay_success_page;

        public int care_pubacc_flg;
        public String care_pubacc;
        public String care_pubacc_hint;
        public String h5_url;

        /**
         * Prints every field, with strings in quotes and ints bare.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CityConf{");
            sb.append("recharge_flag=").append(recharge_flag);
            sb.append(", recharge_type=").append(recharge_type);
            sb.append(", recharge_check=").append(recharge_check);
            sb.append(", consume_check=").append(consume_check);
            sb.append(", balance_limit=").append(balance_limit);
            sb.append(", balance_limit_flg=").append(balance_limit_flg);
            sb.append(", bind_limit=").append(bind_limit);
            sb.append(", unbind_limit=").append(unbind_limit);
            sb.append(", recharge_init=").append(recharge_init);
            sb.append(", currency='").append(currency).append('\'');
            sb.append(", redicard_count=").append(redicard_count);
            sb.append(", refund_flg=").append(refund_flg);
            sb.append(", report_doubt_flg=").append(report_doubt_flg);
            sb.append(", upload_flg=").append(upload_flg);
            sb.append(", cloud_balance=").append(cloud_balance);
            sb.append(", verify_pin=").append(verify_pin);
            sb.append(", recharge_count=").append(recharge_count);
            sb.append(", show_pay_success_page=").append(show_pay_success_page);
            sb.append(", care_pubacc_flg=").append(care_pubacc_flg);
            sb.append(", care_pubacc='").append(care_pubacc).append('\'');
            sb.append(", care_pubacc_hint='").append(care_pubacc_hint).append('\'');
            sb.append(", h5_url='").append(h5_url).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Inner and non-static like CityConfig, and without a toString, so Ext.toString shows each
     * link only as its class name and hash code.
     */
    public class Link {

        public String url;
        public String title;
        public String page;
        /**
         * A plain int taken from the JSON; nothing here sorts links by it or checks it for
         * duplicates.
         */
        public int index;
    }

    /**
     * Groups InstSet entries under one inst_type number; the order of the list is the JSON order.
     */
    public static class InstItem {

        public int inst_type;

        public List<InstSet> inst_set;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("InstItem{");
            sb.append("inst_type=").append(inst_type);
            sb.append(", inst_set=").append(inst_set);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * One named entry holding strings and an int pair; values are stored exactly as parsed.
     */
    public static class InstSet {

        public String name;

        public String inst;

        /**
         * start and end are plain ints; nothing here checks start against end or against the
         * length of inst.
         */
        public int start;

        public int end;

        public String alg_type;

        public String expect_result;

        /**
         * Prints all six fields; string fields print null when the JSON omitted them.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("InstSet{");
            sb.append("name='").append(name).append('\'');
            sb.append(", inst='").append(inst).append('\'');
            sb.append(", start=").append(start);
            sb.append(", end=").append(end);
            sb.append(", alg_type='").append(alg_type).append('\'');
            sb.append(", expect_result=").append(expect_result);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Prints global_ver and ext, then data and dataObject. dataObject prints as null unless code
     * outside this class fills it, because Gson skips transient fields.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CardJs{");
        sb.append(", global_ver=").append(global_ver);
        sb.append(", ext=").append(ext);
        sb.append(", data=").append(data);
        sb.append(", dataObject=").append(dataObject);
        sb.append('}');
        return sb.toString();
    }
}
