/*
 * Serializes a message to JSON and frames it as a zero-padded decimal length prefix of fixed width
 * followed by the encoded body, the layout the decoder expects. At startup afterPropertiesSet
 * loads filter rules keyed by message id: a value lists the property names to allow, or, after a
 * leading "!", names to ignore in addition to the global ignore list. transform applies the rule
 * for the message id and falls back to the global ignore list when there is no id, no rule or no
 * rules file. transformMessage clears the message data before serializing the message itself, then
 * stores the framed bytes back into it.
 */
package com.talvivex.solar.remoting;

import com.talvivex.solar.api.CoreException;
import com.talvivex.solar.api.MessageTransformer;
import com.talvivex.solar.api.SolarMessage;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;
import com.talvivex.solar.utils.classes.ClassPathUtil;
import com.talvivex.solar.utils.json.JsonUtil;
import com.talvivex.solar.utils.string.StringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

public class JsonRemotingEncoder implements MessageTransformer, InitializingBean {

    /**
     * 长度字段的字节数
     */
    private int length = 6;

    /**
     * 日志
     */
    protected static final Log LOGGER = LogFactory.getLogger(JsonRemotingEncoder.class);
    /**
     * json过滤属性文件路径
     */
    protected static final String DEFAULT_CONFIG_JSON = "conf/solar/core/json-filter.properties";

    /**
     * json配置
     *
     */
    class Conf {

        /**
         * True means props is an allow list; false means props is an ignore list.
         */
        boolean include;

        /**
         * For ignore rules this already holds copies of the global ignore names taken at load
         * time.
         */
        List<String> props;

        Conf(final boolean include, final List<String> props) {
            this.include = include;
            this.props = props;
        }
    }

    /**
     * Classpath location read by ClassPathUtil in afterPropertiesSet.
     */
    protected String config = DEFAULT_CONFIG_JSON;

    /**
     * Stays null when the rules file cannot be read, which transform checks before any lookup.
     */
    private Map<String, Conf> properties = null;

    /**
     * 默认全局忽略属性
     */
    private List<String> ingnoreProp = new ArrayList<>();

    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        // Spring runs setters before this, so these three names are appended to any list injected
        // through setIngnoreProp. They are added even when the rules file is missing.
        ingnoreProp.add("CONTEXT");
        ingnoreProp.add("MESSAGE");
        ingnoreProp.add("__CONTEXT");
        Properties prop = null;
        try {
            prop = ClassPathUtil.readProperties(config);
        } catch (Exception e) {
            // A missing or unreadable file is not fatal; only the global ignore list applies from
            // then on.
            LOGGER.warn("not exist json-filter.properties[{}]", config);
            return;
        }

        properties = new HashMap<String, JsonRemotingEncoder.Conf>();

        for (Map.Entry<Object, Object> e : prop.entrySet()) {
            String value = e.getValue().toString();
            // Example: "msgA=!password,token" gives an ignore rule [password, token, CONTEXT,
            // MESSAGE, __CONTEXT], while "msgB=id,name" gives an allow rule [id, name] with no
            // global names added.
            boolean include = !value.startsWith("!");
            String[] parts = StringUtils.split(include ? value : value.substring(1), ',');
            List<String> list = new ArrayList<String>();
            // Arrays.asList returns a fixed-size list, so the names are copied into an ArrayList
            // to allow the global names to be appended.
            list.addAll(Arrays.asList(parts));
            if (!include) {
                // Copied once here, so later changes to ingnoreProp do not reach rules that are
                // already built.
                list.addAll(ingnoreProp);
            }
            properties.put(e.getKey().toString(), new Conf(include, list));
        }
    }

    /**
     * <p>
     * 转化String对象
     * </p>
     * 
     * @param msgId
     * @param source
     * @return
     */
    public String transform(final String msgId, final Object source) {
        String jsonStr = null;
        if (properties != null && msgId != null) {
            Conf c = properties.get(msgId);
            if (c != null) {
                if (c.include) {
                    jsonStr = JsonUtil.toJsonStringWithAllow(source, c.props, true);
                } else {
                    jsonStr = JsonUtil.toJsonStringWithIngnore(source, c.props, true);
                }
            }
        }

        // Covers a null msgId, a message id with no rule, and the missing-file case.
        if (jsonStr == null) {
            jsonStr = JsonUtil.toJsonStringWithIngnore(source, ingnoreProp, true);
        }

        return jsonStr;
    }

    /**
     * json字符串转为字节所使用的编码
     */
    private Charset charset = Charset.forName("UTF-8");

    /**
     * <p>
     * 设置json编码方式
     * </p>
     * 
     * @param charset
     */
    public void setCharset(final String charset) {
        try {
            // Charset.forName throws on an unknown, illegal or null name; the catch keeps UTF-8
            // instead of failing the bean setup.
            this.charset = Charset.forName(charset);
        } catch (Exception e) {
            LOGGER.warn("设置字节编码[{}]出错，采用默认的UTF-8格式", charset);
            this.charset = Charset.forName("UTF-8");
        }

    }

    /* (non-Javadoc)
     * @see com.talvivex.solar.api.MessageTransformer#transformMessage(com.talvivex.solar.api.SolarMessage)
     */
    @Override
    public SolarMessage transformMessage(final SolarMessage source) {
        // clean data content
        source.setData(null);
        // The message object itself is serialized, and nulling data first keeps the old payload
        // out of the JSON.
        String json = transform(source.getMessageId(), source);
        byte[] bytes = json.getBytes(charset);
        byte[] newBytes = new byte[bytes.length + length];
        // With length 6 and a 123-byte body, the format "%1$06d" yields "000123". A body of
        // 1,000,000 bytes yields seven digits, which is rejected below.
        byte[] lengthFields = String.format("%1$0" + length + "d", bytes.length).getBytes();
        if (lengthFields.length > length) {
            throw new CoreException("JsonRemotingEncoder message length[{}] exceeds {} digits", bytes.length, length);
        }

        // The prefix counts body bytes only, not the prefix itself, and occupies bytes 0 to
        // length-1.
        System.arraycopy(lengthFields, 0, newBytes, 0, length);
        System.arraycopy(bytes, 0, newBytes, length, bytes.length);
        source.setData(newBytes);
        return source;
    }

    public void setIngnoreProp(List<String> ingnoreProp) {
        this.ingnoreProp = ingnoreProp;
    }

    /**
     * Must match the decoder's length setting.
     */
    public void setLength(int length) {
        this.length = length;
    }
}
