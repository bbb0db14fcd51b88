/*
 * Maps the ClientDto fields onto the bss_client table using property access. The JPA annotations
 * sit on getters that return the inherited fields, so Hibernate reads and writes through these
 * accessors. Dynamic insert and update keep the generated SQL to non-null or changed columns.
 */
package com.calnelor.client.entity;

import com.calnelor.client.model.ClientDto;

import io.geewit.oltu.oauth2.common.message.types.GrantType;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@DynamicInsert
@DynamicUpdate
@Entity
@Table(name = "bss_client")
public class Client extends ClientDto {

    /**
     * The id is the String client_id and has no generator, so it must be set before the entity is
     * saved.
     */
    @Id
    @Column(name = "client_id")
    public String getClientId() {
        return clientId;
    }

    @Column(name = "secret")
    public String getSecret() {
        return secret;
    }

    @Column(name = "client_app_id")
    public Integer getAppId() {
        return appId;
    }

    @Column(name = "scope")
    public String getScope() {
        return scope;
    }

    @Enumerated
    @Column(name = "grant_type")
    public GrantType getGrantType() {
        return grantType;
    }

    @Column(name = "redirect_uri")
    public String getRedirectUri() {
        return redirectUri;
    }

    @Column(name = "extension")
    public String getExtension() {
        return extension;
    }

    /**
     * TIMESTAMP keeps both the date and the time of day in create_time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_time")
    public Date getCreateTime() {
        return createTime;
    }
}
