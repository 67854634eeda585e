/*
 * Response body for a coupon check: a status code, a message, an amount and a data object with
 * coupon details, image sets and a prezzie list.
 */
package com.gardazo.ksherpospay.coupon.data;

import java.io.Serializable;
import java.util.List;

public class CouponCheckResp implements Serializable {
    /**
     * Starts at -1, so -1 means nothing assigned an amount.
     */
    public double amount = -1;
    public int code;
    public DataBeanXX data;
    public String msg;


    /**
     * Each nested class implements Serializable, which Java serialization needs for every object
     * in the graph; a new nested type without it makes serialization fail with
     * NotSerializableException.
     */
    public static class DataBeanXX implements Serializable {
        public int check_status;
        public int coupon_id;
        public String coupon_title;
        public String coupon_title_en;
        public String expiry_end_time;
        public String expiry_start_time;
        public long coupon_total_fee;
        public long fee;
        public String coupon_code;
        public int coupon_type_id;
        public String cashier_name;

        public String use_time;
        public String edc_describe;

        public String fee_type;
        public long to_money;
        public int receive_batch_id;
        public int status;
        public int saas_user_id;
        public int coupon_class;
        public int coupon_style;
        public String prezzie_spu;
        public int user_id;
        public String receive_source;
        public long pay_fee;

        /**
         * Images are split into valid and invalid sets; each entry holds a URL, direction, type,
         * source, sort number and text in cn, en and th.
         */
        public EdcImgBean edc_img;

        public static class EdcImgBean implements Serializable {
            public InvalidBean invalid;
            public ValidBean valid;

            /**
             * InvalidBean and ValidBean have the same fields but are separate classes, so code
             * handling both cannot share one element type.
             */
            public static class InvalidBean implements Serializable {
                public List<DataBean> data;

                public static class DataBean implements Serializable {
                    public String url;
                    public String direction;
                    public DescBean desc;
                    public String type;
                    public String source;
                    public int sort_num;

                    public static class DescBean implements Serializable {
                        public String cn;
                        public String en;
                        public String th;

                    }
                }
            }

            public static class ValidBean implements Serializable {
                public List<DataBeanX> data;

                public static class DataBeanX implements Serializable {
                    public String url;
                    public String direction;
                    public DescBeanX desc;
                    public String type;
                    public String source;
                    public int sort_num;

                    public static class DescBeanX implements Serializable {
                        public String cn;
                        public String en;
                        public String th;

                    }
                }
            }
        }

        /**
         * Each entry carries a title, a subtitle and an id.
         */
        public List<PrezzieBean> prezzie;

        public static class PrezzieBean implements Serializable{
            public String title;
            public String sub_title;
            public int id;


        }
    }
}
