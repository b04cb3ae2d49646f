package com.ixdaria.obs.www.user.bean;

import com.ixdaria.obs.www.SerializableActionForm;

    public class EditAcbBackupSetForm$EncryptingKeyBean extends SerializableActionForm {
      public EditAcbBackupSetForm$EncryptingKeyBean() {
        this("RESERVED", "AES", "ECB", 256, "");
      }
      public EditAcbBackupSetForm$EncryptingKeyBean(String keyType, String algorithm, String mode, int length, String key) {
        this.keyType = keyType;
        this.algorithm = algorithm;
        this.cipherMode = mode;
        this.keyLength = length;
        this.encryptingKey = key;
      }

      private String keyType;
      private String algorithm;
      private String cipherMode;
      private int keyLength;
      private String encryptingKey;

      public String getKeyType()   {
        return (this.keyType);
      }

      public void setKeyType(String keyType) {
        this.keyType = keyType;
      }

      public String getAlgorithm() {
        return (this.algorithm);
      }
      public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
      }

      public String getMode() {
        return (this.cipherMode);
      }
      public void setMode(String mode) {
        this.cipherMode = mode;
      }

      public int getLength() {
        return (this.keyLength);
      }
      public void setLength(int length) {
        this.keyLength = length;
      }

      public String getEncryptingKey() {
        return (this.encryptingKey);
      }
      public void setEncryptingKey(String encryptingKey) {
        this.encryptingKey = encryptingKey;
      }
    }
