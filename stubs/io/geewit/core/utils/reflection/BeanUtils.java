/*
 * stubs/: 代替 io.geewit:gw-core 的 BeanUtils (本机可达的仓库不提供该包), 只含本服务调用的成员.
 */
package io.geewit.core.utils.reflection;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.ClassUtils;

public final class BeanUtils {

    private BeanUtils() {
    }

    /**
     * 把 source 的非 null 属性复制到 target 的同名可写属性
     */
    public static void copyProperties(Object source, Object target) {
        copyProperties(source, target, new String[0]);
    }

    /**
     * 同上, 跳过 ignoreProperties 里的属性
     */
    public static void copyProperties(Object source, Object target, String[] ignoreProperties) {
        List<String> ignored = Arrays.asList(ignoreProperties);
        BeanWrapper sourceWrapper = new BeanWrapperImpl(source);
        BeanWrapper targetWrapper = new BeanWrapperImpl(target);
        for (PropertyDescriptor descriptor : sourceWrapper.getPropertyDescriptors()) {
            String name = descriptor.getName();
            if (ignored.contains(name) || !sourceWrapper.isReadableProperty(name) || !targetWrapper.isWritableProperty(name)) {
                continue;
            }
            Object value = sourceWrapper.getPropertyValue(name);
            if (value != null && ClassUtils.isAssignableValue(targetWrapper.getPropertyType(name), value)) {
                targetWrapper.setPropertyValue(name, value);
            }
        }
    }
}
