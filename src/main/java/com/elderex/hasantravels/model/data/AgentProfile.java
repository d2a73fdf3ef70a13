/*
 * Carries an agent's login details as strings set one at a time; each getter returns its field
 * unchanged, and every field is null until its setter runs. No method validates or formats a
 * value, so checks on the mobile number, email or code are left to the code that fills and reads
 * this object.
 */
package com.elderex.hasantravels.model.data;

/**
 * An agent's login reply, used only while logging in.
 */
public class AgentProfile {
    private String agentId;
    private String name;
    private String mobile;
    private String email;
    private String balance;
    /**
     * code is stored apart from agentId; nothing here ties one to the other.
     */
    private String code;
    private String phone;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
