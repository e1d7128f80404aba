/*
 * Service interface for entity T, with the base framework's operations and nothing added.
 */
package io.v.nutz.service;

import cn.wizzer.framework.base.service.BaseService;

public interface ViService<T> extends BaseService<T> {
}
