/*
 * Holds the cache configuration for one DAO interface and its domain class, and uses reflection to
 * check it and to read and write the domain objects' properties. The setters for the interface,
 * domain class, domain name, key fields, namespace and initStatement must run first.
 * pushStatements then sorts the statement ids by name prefix into query, insert, update and delete
 * sets. selfVaildate then checks those ids against the DAO's declared methods, fills domainKeyType
 * and fills statementMap. genKey and createObject go through JavaBean getters and setters, whose
 * descriptors sit in a static cache shared by every instance.
 */
package com.talvivex.solar.db.cache.config;

import com.talvivex.solar.SolarException;
import com.talvivex.solar.logging.Log;
import com.talvivex.solar.logging.LogFactory;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓存的dao配置属性
 */
public class CachedProp {

    /**空的String数组*/
    private static final String[] EMPTY_STR_ARRAY = new String[0];

    /** Log */
    private static final Log LOGGER = LogFactory.getLogger(CachedProp.class);
    /** 字段描述缓存 */
    private static final Map<String, PropertyDescriptor> PDCACHE =
            new ConcurrentHashMap<String, PropertyDescriptor>(1024);
    /** 写入字段描述缓存时使用的锁 */
    private static final ReentrantLock LOCK = new ReentrantLock();

    /**缓存的dao接口类*/
    private Class<?> daoInterface;
    /**集合包含的Domain类*/
    private Class<?> domainClass;
    /**Domain类的别名*/
    private String domainName;
    /**Domain类中的字段，多个字段构成主键，此用于缓存查询*/
    private String[] domainKey;
    /**key类型*/
    private Class<?>[] domainKeyType;
    /** namespace */
    private String namespace;
    /** initStatement */
    private String initStatement;

    /**查询类操作语句*/
    private Set<String> queries = new HashSet<String>();
    /**插入类操作语句*/
    private Set<String> inserts = new HashSet<String>();
    /**更新类操作语句*/
    private Set<String> updates = new HashSet<String>();
    /**删除类操作语句*/
    private Set<String> deletes = new HashSet<String>();

    /**缓存数据的语句与方法映射*/
    private Map<String, Method> statementMap = new HashMap<String, Method>();

    /**语句列表*/
    private List<Statement> statements;

    /**
     * 构造器
     */
    public CachedProp() {
        //NOTHING
    }

    /**
     * @return daoInterface
     */
    public Class<?> getDaoInterface() {
        return daoInterface;
    }

    /**
     * @param daoInterface
     *            要设置的 daoInterface
     */
    public void setDaoInterface(Class<?> daoInterface) {
        this.daoInterface = daoInterface;
    }

    /**
     * @return domainClass
     */
    public Class<?> getDomainClass() {
        return domainClass;
    }

    /**
     * @param domainClass
     *            要设置的 domainClass
     */
    public void setDomainClass(Class<?> domainClass) {
        this.domainClass = domainClass;
    }

    /**
     * @return 别名
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * @param domainName 别名
     */
    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /**
     * @return domainKey
     */
    public String[] getDomainKey() {
        // Returns a copy, so callers cannot change the stored key order; before setDomainKey is
        // called it returns the shared empty array instead of null.
        return domainKey == null ? EMPTY_STR_ARRAY : domainKey.clone();
    }

    /**
     * @param domainKey
     *            要设置的 domainKey
     */
    public void setDomainKey(String[] domainKey) {
        // Stores a copy of the caller's array, so later edits to that array have no effect here; a
        // null argument throws NullPointerException at the length read.
        this.domainKey = new String[domainKey.length];
        System.arraycopy(domainKey, 0, this.domainKey, 0, domainKey.length);
    }

    /**
     * @return namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * @param namespace
     *            要设置的 namespace
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return initStatement
     */
    public String getInitStatement() {
        return initStatement;
    }

    /**
     * @param initStatement
     *            要设置的 initStatement
     */
    public void setInitStatement(String initStatement) {
        this.initStatement = initStatement;
    }

    /**
     * @return queries
     */
    public Set<String> getQueries() {
        return queries;
    }

    /**
     * @param queries
     *            要设置的 queries
     */
    public void setQueries(Set<String> queries) {
        // The set is kept by reference, and pushStatements later adds ids to whichever set is held
        // then, so a set passed here is modified; the same holds for the other three setters
        // below.
        this.queries = queries;
    }

    /**
     * 返回初始化全名
     *
     * @return String ID
     */
    public String getInitStatementNS() {
        // Joins the two values with a dot, for example namespace "userDao" and initStatement
        // "loadAll" give "userDao.loadAll"; an unset part prints as "null".
        return namespace + "." + initStatement;
    }

    /**
     * @return inserts
     */
    public Set<String> getInserts() {
        return inserts;
    }

    /**
     * @param inserts
     *            要设置的 inserts
     */
    public void setInserts(Set<String> inserts) {
        this.inserts = inserts;
    }

    /**
     * @return updates
     */
    public Set<String> getUpdates() {
        return updates;
    }

    /**
     * @param updates
     *            要设置的 updates
     */
    public void setUpdates(Set<String> updates) {
        this.updates = updates;
    }

    /**
     * @return deletes
     */
    public Set<String> getDeletes() {
        return deletes;
    }

    /**
     * @param deletes
     *            要设置的 deletes
     */
    public void setDeletes(Set<String> deletes) {
        this.deletes = deletes;
    }

    /**
     * 推入语句id列表 push Statements:推入语句id列表，并按名称前缀分类
     *
     * @param statements
     */
    protected void pushStatements(List<Statement> statements) {
        // Keeps the caller's list itself, and may append to it below. initStatement must already
        // be set, or the equals call throws NullPointerException.
        this.statements = statements;
        boolean includInit = false;
        for (Statement statement : statements) {
            if (initStatement.equals(statement.getId())) {
                includInit = true;
                break;
            }
        }

        Statement statement = null;
        // Appends a bare Statement for the init id when the list lacks one, so that the init
        // method is classified and validated like the others; its query strategy stays null.
        if (!includInit) {
            statement = new Statement();
            statement.setId(initStatement);
            statements.add(statement);
        }

        String methodName = null;
        for (Iterator<Statement> iterator =
                statements.iterator(); iterator.hasNext();) {
            statement = iterator.next();

            methodName = statement.getId();
            // indexOf == 0 is a case-sensitive starts-with test, so "updateUser" goes to updates
            // and "insertAll" to inserts, while "loadAll" or "UpdateUser" go to queries. The sets
            // are never cleared, so a second call adds to the first call's ids.
            if (methodName.indexOf("update") == 0) {
                updates.add(methodName);
            } else if (methodName.indexOf("insert") == 0) {
                inserts.add(methodName);
            } else if (methodName.indexOf("delete") == 0) {
                deletes.add(methodName);
            } else {
                queries.add(methodName);
            }
        }
    }

    /**
     * 此方法用于对配置的相关参数进行校验 self Vaildate:
     * 此配置会校验和检查如下内容，以确保可用： 1. domainClass存在对应domainKey的参数 2.daoInterface存存在对应的方法
     * void
     */
    protected void selfVaildate() {
        // 1.校验domainKey
        checkDomainKey();
        // checkDomainKey must run before checkStatements, because it fills domainKeyType, which
        // checkParamType reads through isInDomainKey.
        Map<String, Method> methodMap = listMethod();
        // 2.校验initStatement
        checkInitStatement(methodMap);
        // 3.校验statements
        checkStatements(methodMap);
    }

    /**
     * list Method:一次性反射获取所有方法，并映射id与method
     *
     * @return Map
     *         <String,Method>
     */
    private Map<String, Method> listMethod() {
        // getDeclaredMethods covers only methods declared on this interface itself, not ones
        // inherited from super-interfaces. Overloads share a name, so the map keeps whichever
        // comes last in the reflection order, and that order is unspecified.
        Method[] methods = daoInterface.getDeclaredMethods();

        Map<String, Method> methodMap = new HashMap<String, Method>();
        Method method = null;
        for (int i = 0; i < methods.length; i++) {
            method = methods[i];
            methodMap.put(method.getName(), method);
        }

        return methodMap;
    }

    /**
     * 检查domainKey的相关配置的内容，用于确保对象中有对应的key字段 check Key:检查domainKey的相关配置的内容
     *
     * @return void
     */
    private void checkDomainKey() {
        // Only fields declared directly on the domain class are seen, so a key field inherited
        // from a superclass fails the check below.
        Field[] fields = domainClass.getDeclaredFields();

        Map<String, Field> fieldMap = new HashMap<String, Field>();

        Field field = null;
        for (int i = 0; i < fields.length; i++) {
            field = fields[i];
            fieldMap.put(field.getName(), field);
        }

        // Parallel to domainKey: domainKeyType[i] is the field type of domainKey[i].
        domainKeyType = new Class[domainKey.length];

        String key = null;
        field = null;
        Class<?> type = null;
        for (int i = 0; i < domainKey.length; i++) {
            key = domainKey[i];
            if (!fieldMap.containsKey(key)) {
                LOGGER.warn("在domain类[{}]找不到字段[{}]", domainClass, key);
                throw new SolarException("在domain类[{}]找不到字段[{}]", domainClass, key);
            }

            field = fieldMap.get(key);
            type = field.getType();
            // Accepts any primitive type, String, and the wrappers Boolean, Character, Short,
            // Integer, Long, Float and Double; any other type stops validation with a
            // SolarException.
            if (!type.isPrimitive() && !Boolean.class.equals(type)
                    && !Character.class.equals(type)
                    && !Short.class.equals(type) && !Integer.class.equals(type)
                    && !Long.class.equals(type) && !Float.class.equals(type)
                    && !Double.class.equals(type)
                    && !String.class.equals(type)) {
                LOGGER.warn("在domain类[{}]中的字段[{}]不是简单类型，不能做key",
                        domainClass, field);
                throw new SolarException("在domain类[{}]中的字段[{}]不是简单类型，不能做key",
                        domainClass, field);
            }
            domainKeyType[i] = type;
        }
    }

    /**
     * 要校验初始化方法必须存在，确保该方法为无参方法 check Init Statement:确保该方法为无参方法
     *
     * @param methodMap
     *            void
     */
    private void checkInitStatement(Map<String, Method> methodMap) {
        // The init method is looked up by name alone and must take no parameters.
        Method method = methodMap.get(initStatement);
        if (null == method) {
            LOGGER.warn("在dao类[{}]中的初始加载方法[{}]没找到", daoInterface, initStatement);
            throw new SolarException("在dao类[{}]中的初始加载方法[{}]没找到", daoInterface,
                    initStatement);
        }

        if (method.getParameterTypes().length > 0) {
            LOGGER.warn("在dao类[{}]中的初始加载方法[{}]为有参方法，必须是无参方法", daoInterface, method);
            throw new SolarException("在dao类[{}]中的初始加载方法[{}]为有参方法，必须是无参方法",
                    daoInterface, method);
        }
    }

    /**
     * 语句判断，check Statements:确保缓存的Statement对应dao类
     *
     * @param methodMap
     *            void
     */
    private void checkStatements(Map<String, Method> methodMap) {
        Statement statement = null;
        Method method = null;
        for (Iterator<Statement> iterator =
                statements.iterator(); iterator.hasNext();) {
            statement = iterator.next();
            // Every statement id, including the init id added by pushStatements, must name a
            // method declared on the DAO interface.
            method = methodMap.get(statement.getId());
            if (null == method) {
                LOGGER.warn("在dao类[{}]中的方法[{}]没找到", daoInterface, statement);
                throw new SolarException("在dao类[{}]中的方法[{}]没找到", daoInterface,
                        statement.getId());
            }

            // Parameters are checked for every statement, but the return type only for ids in the
            // queries set.
            checkParamType(method);
            if (queries.contains(statement.getId())) {
                checkReturnType(method);
            }
            // A statement enters statementMap only after its checks pass; an exception on a later
            // statement leaves the earlier entries in place.
            statementMap.put(statement.getId(), method);
        }
    }

    /**
     * 参数类型检查方法，要求dao方法的参数为空，或者只有一个参数且为domainClass、key类型或Map
     *
     * @param method
     *            void
     */
    private void checkParamType(Method method) {
        Class<?>[] types = method.getParameterTypes();
        // Zero parameters pass. A single parameter passes if it is exactly domainClass, equals one
        // of the key field types, or is a type that Map can be assigned to: Map or Object passes,
        // HashMap fails. Two or more parameters always fail.
        if (types.length == 1) {
            Class<?> type = types[0];
            if (!domainClass.equals(type) && !isInDomainKey(type)
                    && !type.isAssignableFrom(Map.class)) {
                LOGGER.warn("在dao类[{}]中的方法[{}]参数[{}]无法匹配domain类[{}]/key类[{}]/Map",
                        daoInterface, method, Arrays.toString(types),
                        domainClass, Arrays.toString(domainKeyType));
                throw new SolarException(
                        "在dao类[{}]中的方法[{}]参数[{}]无法匹配domain类[{}]/key类[{}]/Map",
                        daoInterface, method, Arrays.toString(types),
                        domainClass, Arrays.toString(domainKeyType));
            }
        } else if (types.length > 1) {
            LOGGER.warn("在dao类[{}]中的方法[{}]参数[{}]大于一个，无法匹配",
                    daoInterface, method, Arrays.toString(types));
            throw new SolarException("在dao类[{}]中的方法[{}]参数[{}]大于一个，无法匹配",
                    daoInterface, method, Arrays.toString(types));
        }
    }

    /**
     * 判断数据对象是否在key列表中 isInDomainKey
     *
     * @param type
     *            Class<?>
     * @return boolean
     */
    public boolean isInDomainKey(Class<?> type) {
        // Exact class equality, so a primitive long key type does not match a Long parameter;
        // domainKeyType is null until checkDomainKey has run.
        boolean flag = false;
        for (int i = 0; i < domainKeyType.length; i++) {
            if (domainKeyType[i].equals(type)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 检查返回值类型，必须是domain或者List
     *
     * @param method
     *            void
     */
    private void checkReturnType(Method method) {
        Class<?> type = method.getReturnType();
        // Passes when the return type is the domain class or a supertype of List, such as List,
        // Collection or Object. ArrayList or void fails.
        if (!domainClass.equals(type) && !type.isAssignableFrom(List.class)) {
            LOGGER.warn("在dao类[{}]中的方法[{}]返回值类型[{}]无法匹配domain类[{}]/List",
                    daoInterface, method, type, domainClass,
                    Arrays.toString(domainKeyType));
            throw new SolarException(
                    "在dao类[{}]中的方法[{}]返回值类型[{}]无法匹配domain类[{}]/List",
                    daoInterface, method, type, domainClass,
                    Arrays.toString(domainKeyType));
        }
    }

    /**
     * 是否为查询类语句 isQuery
     *
     * @param statement
     *            String
     * @return boolean
     */
    public boolean isQuery(String statement) {
        return queries.contains(statement);
    }

    /**
     * 是否为修改类语句 isModify
     *
     * @param statement
     *            String
     * @return boolean
     */
    public boolean isModify(String statement) {
        // True when the id is in any of the three modifying sets; an id found only in queries
        // gives false.
        return inserts.contains(statement) || updates.contains(statement)
                || deletes.contains(statement);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "CachedProp [daoInterface=" + daoInterface + ", domainClass="
                + domainClass + ", domainName=" + domainName + ", domainKey="
                + Arrays.toString(domainKey) + ", namespace=" + namespace
                + ", initStatement=" + initStatement + ", queries=" + queries
                + ", inserts=" + inserts + ", updates=" + updates
                + ", deletes=" + deletes + "]";
    }

    /**
     * 生成key gen Key
     *
     * @param param
     *            Object
     * @return Map<String,Object>
     */
    public Map<String, Object> genKey(Object param) {
        // LinkedHashMap keeps the domainKey order, so key fields {"orgId","userId"} always yield
        // {orgId=..., userId=...} in that order; a getter that returns null puts a null value.
        Map<String, Object> keyMap = new LinkedHashMap<String, Object>();
        String key = null;
        Object obj = null;
        for (int i = 0; i < domainKey.length; i++) {
            key = domainKey[i];
            // param must be an instance of domainClass, since the getter is resolved on that
            // class.
            obj = readField(param, key);
            keyMap.put(key, obj);
        }

        return keyMap;
    }

    /**
     * 读取字段
     *
     * @param data
     *            Object
     * @param field
     *            String
     * @return Object
     */
    private Object readField(Object data, String field) {
        // If the property has no getter, getReadMethod gives null and the invoke throws
        // NullPointerException, which the catch below wraps like any other reflection failure.
        PropertyDescriptor pd = getPropDesc(field);

        Object obj = null;
        Method method = null;
        try {
            method = pd.getReadMethod();
            obj = method.invoke(data);
        } catch (Exception e) {
            LOGGER.warn("执行JavaBean[{}]类[{}]字段的get方法发生异常:[{}]", domainClass,
                    field, e.getMessage(), e);
            throw new SolarException("执行JavaBean[{}]类[{}]字段的get方法发生异常:[{}]",
                    domainClass, field, e.getMessage(), e);
        }

        return obj;
    }

    /**
     * 缓存字段描述 getPropDesc
     *
     * @param key
     *            String
     * @return PropertyDescriptor
     */
    private PropertyDescriptor getPropDesc(String key) {
        PropertyDescriptor pd = null;

        // The cache key uses domainName rather than the class, so instances with the same
        // domainName share descriptors through the static PDCACHE.
        String pdKey = domainName + "." + key;
        // The check and the put are separate steps, so two threads that miss at once may both
        // build a descriptor and both store one; the lock serializes only the writes, and reads
        // take no lock.
        if (PDCACHE.containsKey(pdKey)) { // 命中缓存，直接返回
            pd = PDCACHE.get(pdKey);
        } else {
            try {
                // This constructor looks for a get or is reader and a set writer named by JavaBean
                // rules, and throws IntrospectionException when either is absent.
                pd = new PropertyDescriptor(key, domainClass);
            } catch (IntrospectionException e) {
                LOGGER.warn("根据[{}]类[{}]字段的查找字段描述发生异常:[{}]", domainClass, key,
                        e.getMessage(), e);
                throw new SolarException("根据[{}]类[{}]字段的查找字段描述发生异常:[{}]",
                        domainClass, key, e.getMessage(), e);
            }

            LOCK.lock();
            try {
                PDCACHE.put(pdKey, pd);
            } finally {
                LOCK.unlock();
            }
        }

        return pd;
    }

    /**
     * 创建对象 create Object:通过参数来创建相应的对象
     *
     * @param param
     * @return Object
     */
    public Object createObject(Map<String, Object> param) {
        Object obj = null;
        try {
            // Needs an accessible no-argument constructor; any failure to instantiate is wrapped
            // in a SolarException.
            obj = domainClass.newInstance();
        } catch (Exception e) {
            throw new SolarException(e.getMessage(), e);
        }

        String field = null;
        Object val = null;
        Map.Entry<String, Object> entry = null;
        // Writes each map entry through its property setter, in the map's own iteration order; a
        // key with no matching property fails in getPropDesc.
        for (Iterator<Map.Entry<String, Object>> iterator =
                param.entrySet().iterator(); iterator.hasNext();) {
            entry = iterator.next();
            field = entry.getKey();
            val = entry.getValue();
            writeField(obj, field, val);
        }

        return obj;
    }

    /**
     * 写入字段
     *
     * @param data
     *            Object
     * @param field
     *            String
     * @param val
     *            Object
     */
    private void writeField(Object data, String field, Object val) {
        PropertyDescriptor pd = getPropDesc(field);

        try {
            // A value whose type the setter rejects makes invoke throw IllegalArgumentException,
            // which is wrapped in a SolarException carrying the same message.
            pd.getWriteMethod().invoke(data, val);
        } catch (Exception e) {
            throw new SolarException(e.getMessage(), e);
        }
    }

    /**
     * 获取方法查询策略 Method Query Strategy:
     *
     * @param methodName
     * @return QueryStrategEnum
     */
    public Statement.QueryStrategEnum getMethodQueryStrategy(String methodName) {
        // The first statement whose id matches decides the strategy, and names absent from the
        // list fall back to dbquery. The init statement added by pushStatements returns null here.
        // Calling this before pushStatements throws NullPointerException.
        for (Statement statement : statements) {
            if (methodName.equals(statement.getId())) {
                return statement.getQueryStrategEnum();
            }
        }
        return Statement.QueryStrategEnum.dbquery;
    }
}
